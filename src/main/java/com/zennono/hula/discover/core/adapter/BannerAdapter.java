/*
 * Feeds a circular ViewPager of banner images and keeps a PageIndicatorLayout in step with it. The
 * banner list is a private copy that updateList replaces. At least three pages are always
 * reported, and getItem wraps positions past the list size back onto the banners by modulo. With
 * no banners every page shows a placeholder. Taps pass the page position to the listener.
 */
package com.zennono.hula.discover.core.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.zennono.hula.core.db.model.Banner;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.widgets.PageIndicatorLayout;
import com.zennono.hula.core.ui.widgets.circulator.CViewHolder;
import com.zennono.hula.core.ui.widgets.circulator.CirculatorAdapter;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.discover.R;

import java.util.ArrayList;
import java.util.List;

public class BannerAdapter implements CirculatorAdapter<BannerAdapter.BannerViewHolder> {

    private List<Banner> mDataList;

    private Context mContext;
    private PageIndicatorLayout mIndexLayout;
    private SimpleOnItemClickListener mListener;

    public BannerAdapter(Context context, PageIndicatorLayout layout,
                         SimpleOnItemClickListener listener) {
        mContext = context;
        mIndexLayout = layout;
        mListener = listener;
        mDataList = new ArrayList<>();
    }

    /**
     * After replacing the data it resets the indicator: dot count from getCount (so at least
     * three), style, a 14 dp cell width, index 0, then postInvalidate to redraw.
     */
    public void updateList(List<Banner> list) {
        mDataList.clear();
        if (list != null) {
            mDataList.addAll(list);
        }
        mIndexLayout.setPages(getCount());
        mIndexLayout.setStyles(3, false, R.color.white,
                R.color.colorPointerBack);
        mIndexLayout.setCellWidth(ScreenUtils.dipToPx(mContext, 14f));
        mIndexLayout.setCurrentIndex(0);
        mIndexLayout.postInvalidate();
    }

    /**
     * Wraps positions past the end by modulo. With two banners, position 2 gives banner 0 and
     * position 1 gives banner 1. With none it returns null.
     */
    public Banner getItem(int position) {
        Banner banner = null;
        int size = mDataList.size();
        if (position < size) {
            banner = mDataList.get(position);
        } else if (size > 0) {
            banner = mDataList.get(position % size);
        }
        return banner;
    }

    @Override
    public int getCount() {
        // At least three pages even with fewer banners. One banner gives three pages that all show
        // it.
        return Math.max(3, mDataList.size());
    }

    @Override
    public BannerViewHolder onCreateView(ViewPager parent) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(ViewTools.getMatchParentParams());
        return new BannerViewHolder(imageView);
    }

    @Override
    public void onBindView(BannerViewHolder holder, int position) {
        holder.bind(position);
    }

    /**
     * Passes scroll progress to the indicator, if one was given.
     */
    @Override
    public void onPageSelected(int position, float percent) {
        if (mIndexLayout != null) {
            mIndexLayout.setPosition(position, percent);
        }
    }

    public class BannerViewHolder extends CViewHolder implements View.OnClickListener {

        private int mPosition;
        private ImageView mImageView;

        BannerViewHolder(View itemView) {
            super(itemView);
            mImageView = (ImageView) itemView;
            itemView.setOnClickListener(this);
        }

        /**
         * A position with no banner (empty list) shows a placeholder. Otherwise the icon loads
         * with the "_512x512" suffix.
         */
        public void bind(int position) {
            mPosition = position;
            final Banner banner = getItem(position);
            if (banner != null) {
                ImageLoader.loadBanner(mContext, banner.getIcon(), "_512x512", mImageView);
            } else {
                ImageLoader.loadPlaceHolder(mContext, mImageView);
            }
        }

        /**
         * Reports the raw page position, which can exceed the banner count. getItem maps it back
         * to a banner.
         */
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onItemClick(mPosition);
            }
        }
    }
}
