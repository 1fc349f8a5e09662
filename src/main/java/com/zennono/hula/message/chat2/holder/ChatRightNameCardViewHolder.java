/*
 * Renders a name card the user sent. bindData fills the icon and name from the IMExtendN payload,
 * formats the message content into the id line, and updates the send markers. There is no change
 * check, so all of it reruns on every bind. setState also hides the card icon while the message is
 * sending or uploading.
 */
package com.zennono.hula.message.chat2.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.db.model.IMExtendN;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.im.IM;
import com.zennono.hula.message.R;
import com.zennono.hula.message.chat2.IChatDataRepository;

public class ChatRightNameCardViewHolder extends ChatMessageViewHolder {
    private View mFailedView;
    private View mSendingView;
    private TextView mTitleView;
    private TextView mIdView;
    private ImageView mIconView;

    public ChatRightNameCardViewHolder(View itemView, IChatDataRepository repository, SimpleViewListener listener) {
        super(itemView, repository, listener);
        mFailedView = itemView.findViewById(R.id.chat_item_message_fail_iv);
        mSendingView = itemView.findViewById(R.id.chat_item_message_sending_pb);
        View cardView = itemView.findViewById(R.id.chat_item_right_name_card_view);
        mIconView = (ImageView) itemView.findViewById(R.id.chat_item_right_name_card_icon_iv);
        mTitleView = (TextView) itemView.findViewById(R.id.chat_item_right_name_card_title_tv);
        mIdView = (TextView) itemView.findViewById(R.id.chat_item_right_name_card_id_tv);
        mFailedView.setOnClickListener(this);
        cardView.setOnClickListener(this);
        cardView.setOnLongClickListener(this);
    }

    @Override
    public void bindData(int position, IMMessage data) {
        // With no isChanged guard, the icon load and text updates repeat on every bind.
        IMExtendN extendN = data.getIMExtend(IMExtendN.class);
        if (extendN != null) {
            ImageLoader.loadNormal(getContext(), extendN.getIcon(), mIconView);
            mTitleView.setText(extendN.getName());
        }
        // The id line comes from the message content, so it is set even when the payload is
        // missing.
        mIdView.setText(StringUtils.format(R.string.user_union_id, data.getContent()));
        setState(data);
    }

    private void setState(IMMessage message) {
        if (IM.isSendingOrUploading(message.getMoid())) {
            mSendingView.setVisibility(View.VISIBLE);
            mFailedView.setVisibility(View.GONE);
            // The card icon is hidden while sending and shown again in both settled branches,
            // whatever the state.
            mIconView.setVisibility(View.GONE);
        } else {
            if (message.getState() != 6) {
                mSendingView.setVisibility(View.GONE);
                mFailedView.setVisibility(View.VISIBLE);
                mIconView.setVisibility(View.VISIBLE);
            } else {
                mSendingView.setVisibility(View.GONE);
                mFailedView.setVisibility(View.GONE);
                mIconView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The card raises action 6 and the failed marker action 8. Any other view except
        // chat_item_icon_iv raises action 5.
        if (v.getId() == R.id.chat_item_right_name_card_view) {
            onViewAction(6);
        } else if (v.getId() == R.id.chat_item_message_fail_iv) {
            onViewAction(8);
        } else if (v.getId() != R.id.chat_item_icon_iv) {
            onViewAction(5);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.chat_item_right_name_card_view) {
            onViewAction(7);
        }
        return super.onLongClick(v);
    }
}
