/*
 * Fallback row for message types without a dedicated layout. It always shows the
 * not_support_type_message string. Taps on the message container become action 5. The text view
 * and the avatar are excluded from that action.
 */
package com.zennono.hula.message.chat2.holder;

import android.view.View;
import android.widget.TextView;

import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.message.R;
import com.zennono.hula.message.chat2.IChatDataRepository;

public class ChatOtherViewHolder extends ChatMessageViewHolder {

    private TextView mTextView;

    public ChatOtherViewHolder(View itemView,
                               IChatDataRepository repository,
                               SimpleViewListener listener) {
        super(itemView, repository, listener);
        mTextView = (TextView) itemView.findViewById(R.id.chat_item_left_text_content_tv);
        View messageView = itemView.findViewById(R.id.chat_item_left_text_content_view);
        messageView.setOnClickListener(this);
        messageView.setOnLongClickListener(this);
    }

    @Override
    public void bindData(int position, IMMessage message) {
        // The message is ignored and the same fixed text is shown for every item.
        mTextView.setText(R.string.not_support_type_message);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Taps on the text view and the avatar are excluded, so only the container and other row
        // views send action 5.
        if (v.getId() != R.id.chat_item_left_text_content_tv
                && v.getId() != R.id.chat_item_icon_iv) {

            onViewAction(5);
        }
    }
}
