/*
 * Renders a call-record message on the right side of the chat. bindData reads the IMExtendC
 * payload and passes its type to setCallType, which picks the icon. It passes the payload's code
 * and time to setCallText, which picks the status line. Clicks and long clicks on the call bubble
 * first go through the superclass handler, then raise numbered view actions.
 */
package com.zennono.hula.message.chat2.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.db.model.IMExtendC;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.core.utils.TimeUtils;
import com.zennono.hula.message.R;
import com.zennono.hula.message.chat2.IChatDataRepository;

public class ChatRightCallViewHolder extends ChatMessageViewHolder {
    private ImageView mIconView;
    private TextView mTextView;

    public ChatRightCallViewHolder(View itemView, IChatDataRepository repository, SimpleViewListener listener) {
        super(itemView, repository, listener);
        View callView = itemView.findViewById(R.id.chat_item_right_call_view);
        mTextView = (TextView) itemView.findViewById(R.id.chat_item_right_call_text_tv);
        mIconView = (ImageView) itemView.findViewById(R.id.chat_item_right_call_icon_iv);
        callView.setOnClickListener(this);
        callView.setOnLongClickListener(this);

    }

    @Override
    public void bindData(int position, IMMessage data) {
        // With no IMExtendC payload nothing is set, so the icon and text keep whatever an earlier
        // bind on this reused holder left in them.
        IMExtendC extendC = data.getIMExtend(IMExtendC.class);
        if (extendC != null) {
            setCallType(extendC.getType());
            setCallText(extendC.getCode(), extendC.getTime());
        }
    }

    /**
     * Only types 1 and 2 change the icon; any other value leaves the current image as it was.
     */
    private void setCallType(int type) {
        switch (type) {
            case 1:
                mIconView.setImageResource(R.drawable.icon_call_right_video);
                break;
            case 2:
                mIconView.setImageResource(R.drawable.icon_call_right_audio);
                break;
        }
    }

    /**
     * Only codes 5 and 6 read time, sharing one message that embeds TimeUtils.format(time). A code
     * outside 1 to 8 leaves the previous text in place.
     */
    private void setCallText(int code, long time) {
        switch (code) {
            case 1:
                mTextView.setText(R.string.call_msg_self_cancel);
                break;
            case 2:
                mTextView.setText(R.string.call_msg_user_cancel);
                break;
            case 3:
                mTextView.setText(R.string.call_msg_self_refuse);
                break;
            case 4:
                mTextView.setText(R.string.call_msg_user_refuse);
                break;
            case 5:
            case 6:
                mTextView.setText(StringUtils.format(R.string.call_msg_call_finish, TimeUtils.format(time)));
                break;
            case 7:
                mTextView.setText(R.string.call_msg_user_no_answer);
                break;
            case 8:
                mTextView.setText(R.string.call_msg_call_failed);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The call bubble is the only view this class registers, and it passes itself along with
        // action 6. Any other id except chat_item_icon_iv raises action 5.
        if (v.getId() == R.id.chat_item_right_call_view) {
            onViewAction(6, v);
        } else if (v.getId() != R.id.chat_item_icon_iv) {
            onViewAction(5);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.chat_item_right_call_view) {
            onViewAction(7);
        }
        return super.onLongClick(v);
    }
}
