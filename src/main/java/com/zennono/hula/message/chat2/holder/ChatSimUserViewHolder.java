/*
 * Shows a left-side text message by passing the whole message to a ChatTextParser and setting the
 * result on the content text view. The content container, not the text view, carries the click and
 * long-press listeners, which raise actions 5 and 7.
 */
package com.zennono.hula.message.chat2.holder;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.message.R;
import com.zennono.hula.message.chat2.IChatDataRepository;
import com.zennono.hula.message.utils.ChatTextParser;

public class ChatSimUserViewHolder extends ChatMessageViewHolder {

    private TextView mContentView;

    private ChatTextParser mParser;

    public ChatSimUserViewHolder(@NonNull View itemView, IChatDataRepository repository, SimpleViewListener listener) {
        super(itemView, repository, listener);
        mContentView = itemView.findViewById(R.id.chat_item_left_text_content_tv);
        View view = itemView.findViewById(R.id.chat_item_left_text_content_view);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        // One parser per holder, reused on every bind.
        mParser = new ChatTextParser();
    }

    @Override
    public void bindData(int position, IMMessage msg) {
        mContentView.setText(mParser.parse(msg));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Taps from the text view or the avatar end here without an action, so only other views,
        // such as the content container, raise action 5.
        if (v.getId() == R.id.chat_item_left_text_content_tv
                || v.getId() == R.id.chat_item_icon_iv) {
            return;
        }
        onViewAction(5);
    }

    @Override
    public boolean onLongClick(View v) {
        // Action 7 comes only from the content container; the base handler's result is returned.
        if (v.getId() == R.id.chat_item_left_text_content_view) {
            onViewAction(7);
        }
        return super.onLongClick(v);
    }
}
