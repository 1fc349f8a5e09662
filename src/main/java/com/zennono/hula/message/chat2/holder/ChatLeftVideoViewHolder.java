/*
 * Shows an incoming video as a thumbnail sized from the IMExtendM extension, with a formatted
 * duration label. The thumbnail comes from a bundled error image when the URL is empty. Otherwise
 * it comes from a locally cached file when LocalCache has one, and from the network as the last
 * resort. A tap on the thumbnail becomes action 6 and a long press becomes action 7.
 */
package com.zennono.hula.message.chat2.holder;

import android.view.View;
import android.widget.TextView;

import com.zennono.hula.core.db.model.IMExtendM;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.LocalCache;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.core.utils.TimeUtils;
import com.zennono.hula.message.R;
import com.zennono.hula.message.chat2.IChatDataRepository;
import com.zennono.hula.message.widgets.ChatImageView;

public class ChatLeftVideoViewHolder extends ChatMessageViewHolder {
    private ChatImageView mImageView;
    private TextView mDurationView;

    public ChatLeftVideoViewHolder(View itemView,
                                   IChatDataRepository repository,
                                   SimpleViewListener listener) {
        super(itemView, repository, listener);
        mImageView = (ChatImageView) itemView.findViewById(R.id.chat_item_left_video_content_iv);
        mDurationView = (TextView) itemView.findViewById(R.id.chat_item_left_video_duration_tv);
        mImageView.setOnClickListener(this);
        mImageView.setOnLongClickListener(this);
    }

    @Override
    public void bindData(int position, IMMessage message) {
        // Keyed on the URL, so the same video bound again skips sizing and image loading.
        if (!isChanged("url", message.getUrl())) return;

        IMExtendM extendM = message.getIMExtend(IMExtendM.class);
        if (extendM != null) {
            // Dimensions are applied before the image is loaded, so the view has its final size
            // when the load starts.
            mImageView.setImageView(extendM.getImageWidth(), extendM.getImageHeight());
            mDurationView.setText(TimeUtils.format(extendM.getDuration()));
        }

        String url = message.getUrl();
        // An empty URL means there is nothing to fetch, so the error drawable is shown instead.
        if (StringUtils.isEmpty(url)) {
            mImageView.loadRes(R.drawable.default_error_image);

        } else {
            String localPath = LocalCache.image(url);
            // A cached local file wins over the network; only an empty cache path falls back to
            // loadImage.
            if (!StringUtils.isEmpty(localPath)) {
                mImageView.loadLocal(localPath);

            } else {
                mImageView.loadImage(url);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Thumbnail taps open the video with action 6; any other view except the avatar gives
        // action 5.
        if (v.getId() == R.id.chat_item_left_video_content_iv) {
            onViewAction(6);

        } else if (v.getId() != R.id.chat_item_icon_iv) {
            onViewAction(5);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.chat_item_left_video_content_iv) {
            onViewAction(7);
        }
        return super.onLongClick(v);
    }
}
