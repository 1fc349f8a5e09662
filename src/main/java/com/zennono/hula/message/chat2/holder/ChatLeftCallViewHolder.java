/*
 * Binds a received call record row: an unread dot, a video or audio call icon chosen from the
 * extension's type, and a status line chosen from its code, with codes 5 and 6 showing the call
 * duration. Both the icon and the text come from the IMExtendC attached to the message, so without
 * it only the dot is updated. Clicks on the bubble, clicks elsewhere on the row and long clicks
 * become numbered actions through onViewAction.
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

public class ChatLeftCallViewHolder extends ChatMessageViewHolder {

    private ImageView mIconView;
    private TextView mTextView;
    private View mRedPoint;

    public ChatLeftCallViewHolder(View convertView, IChatDataRepository repository,
                                  SimpleViewListener listener) {
        super(convertView, repository, listener);
        View contentView = convertView.findViewById(R.id.chat_item_left_call_view);
        mIconView = (ImageView) convertView.findViewById(R.id.chat_item_left_call_icon_iv);
        mTextView = (TextView) convertView.findViewById(R.id.chat_item_left_call_text_tv);
        mRedPoint = convertView.findViewById(R.id.chat_item_left_call_red_point_view);

        contentView.setOnClickListener(this);
        contentView.setOnLongClickListener(this);
        // Registering the row as well lets taps outside the bubble reach onClick and produce
        // action 5.
        convertView.setOnClickListener(this);
    }

    @Override
    public void bindData(int position, IMMessage msg) {
        mRedPoint.setVisibility(msg.isRead() ? View.GONE : View.VISIBLE);
        IMExtendC ex = msg.getIMExtend(IMExtendC.class);
        // A missing extension leaves the icon and text as the recycled view last showed them.
        if (ex != null) {
            setCallType(ex.getType());
            setCallText(ex.getCode(), ex.getTime());
        }
    }

    /**
     * Type 1 picks the video icon and type 2 the audio icon; any other value leaves the current
     * image untouched.
     */
    private void setCallType(int type) {
        switch (type) {
            case 1:
                mIconView.setImageResource(R.drawable.icon_call_left_video);
                break;
            case 2:
                mIconView.setImageResource(R.drawable.icon_call_left_audio);
                break;
            default:
                break;
        }
    }

    /**
     * Maps codes 1 to 8 onto fixed strings. An unknown code leaves the previous text in place, so
     * a recycled row keeps the status it showed before.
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
                // Codes 5 and 6 share one string, filled with the time as formatted by TimeUtils.
                mTextView.setText(StringUtils.format(R.string.call_msg_call_finish,
                        TimeUtils.format(time)));
                break;
            case 7:
                mTextView.setText(R.string.call_msg_user_no_answer);
                break;
            case 8:
                mTextView.setText(R.string.call_msg_call_failed);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.chat_item_left_call_view) {
            onViewAction(6);
        } else if (view.getId() != R.id.chat_item_icon_iv) {
            onViewAction(5);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Only the bubble sends action 7; the return value still comes from the superclass.
        if (view.getId() == R.id.chat_item_left_call_view) {
            onViewAction(7);
        }

        return super.onLongClick(view);
    }

}
