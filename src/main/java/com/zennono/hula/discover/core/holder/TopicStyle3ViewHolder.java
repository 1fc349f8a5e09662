/*
 * Extends the shared topic row with a live card whose cover is the dynamic's first image, plus a
 * TwinklingView animation started when the holder is built. The base bind fills the common parts
 * first. The card is then shown or hidden depending on whether images exist. Card taps report
 * action 122 with the bound dynamic, and all other clicks go to the base handler.
 */
package com.zennono.hula.discover.core.holder;

import android.view.View;
import android.widget.ImageView;

import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.db.model.Dynamic;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.LocalCache;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.core.ui.widgets.TwinklingView;
import com.zennono.hula.core.utils.FileUtils;
import com.zennono.hula.discover.R;

import java.util.List;

/**
 * 直播
 */
public class TopicStyle3ViewHolder extends TopicViewHolder {

    // 直播内容
    private View mLiveContentView;
    private ImageView mLiveImageView;
    private TwinklingView mTwinklingView;

    public TopicStyle3ViewHolder(View itemView, SimpleViewListener listener) {
        super(itemView, listener);

        mLiveContentView = itemView.findViewById(R.id.topic_item_live_content_view);
        mLiveImageView = (ImageView) itemView.findViewById(R.id.topic_item_live_image_iv);
        mTwinklingView = (TwinklingView) itemView.findViewById(R.id.topic_item_live_twinkling_view);

        mLiveContentView.setOnClickListener(this);

        // Called in the constructor rather than in bind, so it runs once per holder and is not
        // called again when the holder is rebound to another row. The arguments 1f and 0f are
        // passed as given.
        mTwinklingView.startTwinkling(1f, 0f);

    }

    @Override
    public void bind(ViewData data, int position) {
        super.bind(data, position);

        Dynamic dynamic = (Dynamic) data.getData();

        List<MediaInfo> images = dynamic.getImages();
        // With a null or empty image list, the whole live card is hidden.
        if (images == null || images.isEmpty()) {
            mLiveContentView.setVisibility(View.GONE);
        } else {
            mLiveContentView.setVisibility(View.VISIBLE);

            // 直播图
            MediaInfo image = images.get(0);
            // The cache is checked first. An existing local file is shown directly; otherwise the
            // remote image is fetched with the same "_512x512" argument as the link card.
            String localPath = LocalCache.image(image.getUrl());
            if (FileUtils.exists(localPath)) {
                ImageLoader.loadLocal(getContext(), localPath, mLiveImageView);
            } else {
                ImageLoader.loadTopic(getContext(), image.getUrl(), "_512x512", mLiveImageView);
            }

        }

    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // Live card taps report 122 with the dynamic saved by the base bind. Every other id is
        // handled by TopicViewHolder.
        if (vId == R.id.topic_item_live_content_view) {
            // 直播点击
            onViewAction(122, getDynamic());
        } else {
            super.onClick(v);
        }
    }

}
