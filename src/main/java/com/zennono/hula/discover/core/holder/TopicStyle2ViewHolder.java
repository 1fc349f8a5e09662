/*
 * Extends the shared topic row with a link card built from the dynamic's first image and its
 * DyExtend text. bind first lets TopicViewHolder fill the common header, content and counters. It
 * then shows the card only when the image list is non-empty, loading a cached local copy of the
 * image before falling back to a remote load. Card taps are reported as action 122 with the bound
 * dynamic, and every other click falls through to the base handler.
 */
package com.zennono.hula.discover.core.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.db.model.DyExtend;
import com.zennono.hula.core.db.model.Dynamic;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.FileTools;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.LocalCache;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.core.utils.FileUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.discover.R;

import java.util.List;

/**
 * 链接
 */
public class TopicStyle2ViewHolder extends TopicViewHolder {

    // 链接内容
    private View mLinkContentView;
    private ImageView mLinkImageView;
    private View mLinkArrowView;
    private TextView mLinkTitleView;
    private TextView mLinkTextView;

    public TopicStyle2ViewHolder(View itemView, SimpleViewListener listener) {
        super(itemView, listener);

        mLinkContentView = itemView.findViewById(R.id.dynamic_share_link_item_view);
        mLinkImageView = (ImageView) itemView.findViewById(R.id.topic_item_link_image_iv);
        mLinkArrowView = itemView.findViewById(R.id.topic_item_link_arrow_view);
        mLinkTitleView = (TextView) itemView.findViewById(R.id.topic_item_link_title_tv);
        mLinkTextView = (TextView) itemView.findViewById(R.id.topic_item_link_content_tv);

        // Only the card is registered here, because the base constructor already registered the
        // shared views. onClick routes both sets.
        mLinkContentView.setOnClickListener(this);
    }

    @Override
    public void bind(ViewData data, int position) {
        // Must run first, since it stores the dynamic that getDynamic() later hands to onClick.
        super.bind(data, position);

        Dynamic dynamic = (Dynamic) data.getData();

        List<MediaInfo> images = dynamic.getImages();
        // Null or empty images hide the whole card, so no title or text from the extension is
        // shown either.
        if (images == null || images.isEmpty()) {
            mLinkContentView.setVisibility(View.GONE);
        } else {
            DyExtend dyExtend = dynamic.getDyExtend();

            // Only the first image is used, and any further entries are ignored.
            MediaInfo image = images.get(0);

            mLinkContentView.setVisibility(View.VISIBLE);

            // 图片
            String localPath = LocalCache.image(image.getUrl());
            // A file already in the local cache for this URL is loaded directly, avoiding a remote
            // fetch.
            if (FileUtils.exists(localPath)) {
                ImageLoader.loadLocal(getContext(), localPath, mLinkImageView);
            } else {
                // Otherwise the remote URL is loaded with the fixed "_512x512" argument, the same
                // one the live card uses.
                ImageLoader.loadTopic(getContext(), image.getUrl(), "_512x512", mLinkImageView);
            }

            // 箭头
            mLinkArrowView.setVisibility(FileTools.canPlay(image) ? View.VISIBLE : View.GONE);

            // 标题
            mLinkTitleView.setText(dyExtend.getOriginTitle());
            // The title view collapses when the origin title is empty, so no blank row is left
            // above the text.
            mLinkTitleView.setVisibility(StringUtils.isEmpty(dyExtend.getOriginTitle()) ? View.GONE : View.VISIBLE);

            // 内容
            mLinkTextView.setText(dyExtend.getOriginal());

        }

    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // Card taps report action 122 with the dynamic stored by the base bind. Other ids are
        // delegated so the shared buttons keep working.
        if (vId == R.id.dynamic_share_link_item_view) {
            // 链接点击
            onViewAction(122, getDynamic());
        } else {
            super.onClick(v);
        }
    }

}
