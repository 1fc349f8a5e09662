/*
 * Moment row that shows a single live preview image alongside a TwinklingView started once in the
 * constructor. bind runs the parent bind, then loads the first media entry from its locally cached
 * file if present, or else from the network at "_512x512". The preview block is hidden when the
 * moment has no media. Taps on the preview image are reported with the bound moment, and other
 * taps fall through to MomentViewHolder.onClick.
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

public class MomentStyle3ViewHolder extends MomentViewHolder {

    private View mLiveContentView;
    private ImageView mLiveImageView;
    private TwinklingView mTwinklingView;

    public MomentStyle3ViewHolder(View itemView, SimpleViewListener listener) {
        super(itemView, listener);
        mLiveContentView = itemView.findViewById(R.id.moment_item_live_content_view);
        mLiveImageView = itemView.findViewById(R.id.moment_item_live_image_iv);
        mTwinklingView = itemView.findViewById(R.id.moment_item_live_twinkling_view);
        mLiveImageView.setOnClickListener(this);
        mTwinklingView.startTwinkling(1.0F , 0.0F);
    }

    @Override
    public void bind(ViewData data, int position) {
        super.bind(data, position);
        // This is the same object the parent bind has just stored, so it matches getDynamic.
        Dynamic dynamic = (Dynamic) data.getData();
        List<MediaInfo> images = dynamic.getImages();
        if (images != null && !images.isEmpty()) {
            mLiveContentView.setVisibility(View.VISIBLE);
            MediaInfo mediaInfo = images.get(0);
            String id = LocalCache.image(mediaInfo.getUrl());
            if(FileUtils.exists(id)){
                ImageLoader.loadLocal(getContext(), id , mLiveImageView);
            }else{
                ImageLoader.loadMoment(getContext(), mediaInfo.getUrl(), "_512x512", mLiveImageView);
            }
        } else {
            // Visibility is set in both branches so a recycled holder does not keep the previous
            // row's preview.
            mLiveContentView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.moment_item_live_image_iv) {
            onViewAction(122, getDynamic());
        } else {
            super.onClick(v);
        }
    }
}
