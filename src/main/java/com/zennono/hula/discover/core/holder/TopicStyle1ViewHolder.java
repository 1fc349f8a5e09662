/*
 * Topic row with one cover image taken from the first media entry. After the parent
 * TopicViewHolder bind, it passes the media's width and height to the image view, then loads the
 * image from a locally cached file when one exists or from the network at "_512x512". A play arrow
 * is shown for playable media. Taps on the image are sent with that suffix and the moment, and
 * other taps go to the parent handler.
 */
package com.zennono.hula.discover.core.holder;

import android.view.View;

import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.db.model.Dynamic;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.FileTools;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.LocalCache;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.core.ui.widgets.ximage.GeometricImageView;
import com.zennono.hula.core.utils.FileUtils;
import com.zennono.hula.discover.R;

import java.util.List;

public class TopicStyle1ViewHolder extends TopicViewHolder {

    private View mGroupView;
    private View mMediaView;
    private GeometricImageView mImageView;

    public TopicStyle1ViewHolder(View itemView, SimpleViewListener listener) {
        super(itemView, listener);
        mGroupView = itemView.findViewById(R.id.topic_item_image_group_view);
        mMediaView = itemView.findViewById(R.id.topic_item_video_arrow_view);
        mImageView = itemView.findViewById(R.id.topic_item_image_iv);
        mImageView.setOnClickListener(this);
    }

    @Override
    public void bind(ViewData data, int position) {
        super.bind(data, position);
        Dynamic dynamic = (Dynamic) data.getData();
        List<MediaInfo> images = dynamic.getImages();
        if (images != null && !images.isEmpty()) {
            mGroupView.setVisibility(View.VISIBLE);
            MediaInfo mediaInfo = images.get(0);
            // The media dimensions are passed before either load call starts.
            mImageView.setImageSize(mediaInfo.getWidth(), mediaInfo.getHeight());
            String id = LocalCache.image(mediaInfo.getUrl());
            if(FileUtils.exists(id)){
                ImageLoader.loadLocal(getContext(), id , mImageView);
            }else{
                ImageLoader.loadTopic(getContext(), mediaInfo.getUrl(), "_512x512", mImageView);
            }
            // The arrow is shown only when FileTools.canPlay accepts the media.
            mMediaView.setVisibility(FileTools.canPlay(mediaInfo) ? View.VISIBLE : View.GONE);
        } else {
            // Hiding the whole group also hides any image and arrow a recycled holder may still be
            // showing.
            mGroupView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.topic_item_image_iv) {
            onViewAction(106, "_512x512", getDynamic());
        } else {
            super.onClick(v);
        }
    }
}
