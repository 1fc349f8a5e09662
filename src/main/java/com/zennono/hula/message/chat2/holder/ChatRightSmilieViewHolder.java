/*
 * Renders a sticker the user sent. bindData refreshes the sending and failed markers on every call
 * and reloads the GIF into ChatSmilieView only when isChanged flags a new URL. Clicks map to
 * numbered actions after the superclass handler, and a long press on the sticker raises action 7.
 */
package com.zennono.hula.message.chat2.holder;

import android.view.View;

import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.im.IM;
import com.zennono.hula.message.R;
import com.zennono.hula.message.chat2.IChatDataRepository;
import com.zennono.hula.message.widgets.ChatSmilieView;

public class ChatRightSmilieViewHolder extends ChatMessageViewHolder {
    private View mSendingView;
    private View mFailedView;
    private ChatSmilieView mImageView;

    public ChatRightSmilieViewHolder(View itemView, IChatDataRepository repository, SimpleViewListener listener) {
        super(itemView, repository, listener);

        mSendingView = itemView.findViewById(R.id.chat_item_message_sending_pb);
        mFailedView = itemView.findViewById(R.id.chat_item_message_fail_iv);
        mImageView = (ChatSmilieView) itemView.findViewById(R.id.chat_item_right_smilie_content_iv);
        mFailedView.setOnClickListener(this);
        mImageView.setOnClickListener(this);
        mImageView.setOnLongClickListener(this);
        // Both the row and the sticker send clicks here. onClick has no case for the sticker id,
        // so tapping it gives action 5, just like tapping the row.
        itemView.setOnClickListener(this);
    }

    private void setState(IMMessage data) {
        // While sending or uploading only progress shows; otherwise the failed marker shows for
        // any state other than 6.
        if (IM.isSendingOrUploading(data.getMoid())) {
            mSendingView.setVisibility(View.VISIBLE);
            mFailedView.setVisibility(View.GONE);
        } else {
            mSendingView.setVisibility(View.GONE);
            if (data.getState() != 6) {
                mFailedView.setVisibility(View.VISIBLE);
            } else {
                mFailedView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void bindData(int position, IMMessage data) {
        setState(data);
        // setState has already run, so the markers update even when the GIF is not reloaded.
        if (isChanged("url", data.getUrl())) {
            mImageView.loadGif(data.getUrl());
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.chat_item_message_fail_iv) {
            onViewAction(8);
        } else if (v.getId() != R.id.chat_item_icon_iv) {
            onViewAction(5);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Only the sticker raises action 7; the superclass still decides the returned consumed
        // flag.
        if (v.getId() == R.id.chat_item_right_smilie_content_iv) {
            onViewAction(7);
        }
        return super.onLongClick(v);
    }
}
