/*
 * Moment row that shows a shared-link card built from the moment's first media entry and its
 * DyExtend. After the parent bind stores the moment, bind loads the card image from a locally
 * cached file when one exists and from the network otherwise, then fills the title and the
 * original text. A moment without media hides the whole card. Taps on the card are reported with
 * the moment, and every other tap is passed to MomentViewHolder.onClick.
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

import java.util.ArrayList;

public class MomentStyle2ViewHolder extends MomentViewHolder {

    private View mLinkItemView;
    private ImageView mLinkImageView;
    private View mLinkArrowView;
    private TextView mLinkTitleView;
    private TextView mLinkTextView;

    public MomentStyle2ViewHolder(View itemView, SimpleViewListener listener) {
        super(itemView, listener);
        mLinkItemView = itemView.findViewById(R.id.moment_share_link_item_view);
        mLinkImageView = itemView.findViewById(R.id.moment_item_link_image_iv);
        mLinkArrowView = itemView.findViewById(R.id.moment_item_link_arrow_view);
        mLinkTitleView = itemView.findViewById(R.id.moment_item_link_title_tv);
        mLinkTextView = itemView.findViewById(R.id.moment_item_link_content_tv);
        // The holder itself is the listener, so card taps arrive in this class's onClick override.
        mLinkItemView.setOnClickListener(this);
    }

    @Override
    public void bind(ViewData data, int position) {
        super.bind(data, position);
        Dynamic dynamic = getDynamic();
        ArrayList<MediaInfo> images = dynamic.getImages();
        if (images != null && !images.isEmpty()) {
            mLinkItemView.setVisibility(View.VISIBLE);
            DyExtend dyExtend = dynamic.getDyExtend();
            MediaInfo mediaInfo = images.get(0);
            // LocalCache.image maps the remote url to a local file path. A file already at that
            // path is loaded directly instead of fetching the "_512x512" variant.
            String id = LocalCache.image(mediaInfo.getUrl());
            if(FileUtils.exists(id)){
                ImageLoader.loadLocal(getContext(), id , mLinkImageView);
            }else{
                ImageLoader.loadMoment(getContext(), mediaInfo.getUrl(), "_512x512", mLinkImageView);
            }
            // The arrow is shown only when FileTools.canPlay accepts the media.
            mLinkArrowView.setVisibility(FileTools.canPlay(mediaInfo) ? View.VISIBLE : View.GONE);
            mLinkTitleView.setText(dyExtend.getOriginTitle());
            // An empty origin title hides the title line rather than leaving a blank gap.
            mLinkTitleView.setVisibility(StringUtils.isEmpty(dyExtend.getOriginTitle()) ? View.GONE : View.VISIBLE);
            mLinkTextView.setText(dyExtend.getOriginal());
        } else {
            mLinkItemView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.moment_share_link_item_view) {
            onViewAction(122, getDynamic());
        } else {
            super.onClick(v);
        }
    }
}
