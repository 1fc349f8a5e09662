/*
 * Binds a received picture. When isChanged reports a new URL for the "url" key, it sizes the
 * ChatImageView from the extension's width and height and then loads the picture. An empty URL
 * shows the error drawable. Otherwise a non-empty path from LocalCache is preferred over loading
 * the URL itself. Taps and long presses on the picture become numbered actions.
 */
package com.zennono.hula.message.chat2.holder;

import android.view.View;

import com.zennono.hula.core.db.model.IMExtendM;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.LocalCache;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.message.R;
import com.zennono.hula.message.chat2.IChatDataRepository;
import com.zennono.hula.message.widgets.ChatImageView;

public class ChatLeftImageViewHolder extends ChatMessageViewHolder {

    private ChatImageView mImageView;

    public ChatLeftImageViewHolder(View convertView, IChatDataRepository repository,
                                   SimpleViewListener listener) {
        super(convertView, repository, listener);
        mImageView = (ChatImageView) convertView.findViewById(R.id.chat_item_left_image_content_iv);

        mImageView.setOnClickListener(this);
        mImageView.setOnLongClickListener(this);
    }

    @Override
    public void bindData(int position, IMMessage msg) {
        if (isChanged("url", msg.getUrl())) {
            IMExtendM ex = msg.getIMExtend(IMExtendM.class);
            if (ex != null) {
                // The size is set from the extension before the picture is loaded; without an
                // extension the previous size stays.
                mImageView.setImageView(ex.getImageWidth(), ex.getImageHeight());
            }

            String filePath = msg.getUrl();
            if (StringUtils.isEmpty(filePath)) {
                mImageView.loadRes(R.drawable.default_error_image);
            } else {
                // A non-empty result from LocalCache is loaded with loadLocal; an empty one falls
                // back to loadImage on the original path.
                String url = LocalCache.image(filePath);
                if (!StringUtils.isEmpty(url)) {
                    mImageView.loadLocal(url);
                } else {
                    mImageView.loadImage(filePath);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.chat_item_left_image_content_iv) {
            // Picture taps give action 6; other views, except the avatar icon, give 5.
            onViewAction(6);
        } else if (view.getId() != R.id.chat_item_icon_iv) {
            onViewAction(5);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (view.getId() == R.id.chat_item_left_image_content_iv) {
            onViewAction(7);
        }

        return super.onLongClick(view);
    }

}
