/*
 * Shows an incoming sticker as an animated image loaded from the message URL. A tap on the sticker
 * or on any non-avatar view becomes action 5. A long press on the sticker becomes action 7.
 */
package com.zennono.hula.message.chat2.holder;

import android.view.View;

import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.message.R;
import com.zennono.hula.message.chat2.IChatDataRepository;
import com.zennono.hula.message.widgets.ChatSmilieView;

public class ChatLeftSmilieViewHolder extends ChatMessageViewHolder {

    private ChatSmilieView mImageView;

    public ChatLeftSmilieViewHolder(View itemView,
                                    IChatDataRepository repository,
                                    SimpleViewListener listener) {
        super(itemView, repository, listener);
        mImageView = (ChatSmilieView) itemView.findViewById(R.id.chat_item_left_smilie_content_iv);
        mImageView.setOnClickListener(this);
        mImageView.setOnLongClickListener(this);
    }

    @Override
    public void bindData(int position, IMMessage message) {
        // Keyed on the URL, so the GIF is reloaded only when a different sticker is bound.
        if (!isChanged("url", message.getUrl())) return;
        mImageView.loadGif(message.getUrl());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The sticker view itself has no special tap action, so it shares action 5 with the rest
        // of the row.
        if (v.getId() != R.id.chat_item_icon_iv) {
            onViewAction(5);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.chat_item_left_smilie_content_iv) {
            onViewAction(7);
        }
        return super.onLongClick(v);
    }
}
