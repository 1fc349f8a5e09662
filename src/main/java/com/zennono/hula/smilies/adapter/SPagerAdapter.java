/*
 * Backs a ViewPager in which each page is a GridView of smilies. The page list is empty until
 * initPages fills it from SmiliesFactory. instantiateItem builds a grid with the page's column
 * count and an SGridAdapter that passes taps to the shared listener.
 */
package com.zennono.hula.smilies.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.zennono.hula.smilies.R;
import com.zennono.hula.smilies.data.SmiliesPage;
import com.zennono.hula.smilies.factory.SmiliesFactory;
import com.zennono.hula.smilies.listener.GridItemListener;

import java.util.ArrayList;
import java.util.List;

public class SPagerAdapter extends PagerAdapter {

    private Context mContext;
    private List<SmiliesPage> mPages;
    private GridItemListener mListener;

    public SPagerAdapter(Context context, GridItemListener listener) {

        mContext = context;
        mPages = new ArrayList<>();
        mListener = listener;
    }

    /**
     * This replaces the list that getCount reads. PagerAdapter needs notifyDataSetChanged after
     * such a change for the pager to pick it up.
     */
    public void initPages(boolean onlyDefault) {

        mPages = SmiliesFactory.getPageList(onlyDefault);
    }

    public SmiliesPage getItem(int position) {

        return mPages.get(position);
    }

    @Override
    public int getCount() {

        return mPages.size();
    }

    @NonNull
    @Override
    public View instantiateItem(@NonNull ViewGroup container, int position) {

        SmiliesPage pageInfo = mPages.get(position);
        // The layout is inflated with no parent, so it is attached to the container by hand below.
        View layout = LayoutInflater.from(mContext).inflate(R.layout.view_smilies_page_layout, null);

        GridView gridView = (GridView) layout.findViewById(R.id.smilies_page_gv);
        // The column count comes from the page: 7 for static pages and 4 for common pages.
        gridView.setNumColumns(pageInfo.getPageColumns());

        SGridAdapter mAdapter = new SGridAdapter(mContext, pageInfo, mListener);
        gridView.setAdapter(mAdapter);
        container.addView(layout);

        // The view itself serves as the page key. isViewFromObject compares against it, and
        // destroyItem removes it.
        return layout;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {

        return view == object;
    }
}
