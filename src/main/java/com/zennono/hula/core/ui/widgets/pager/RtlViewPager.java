/*
 * Keeps page indices in left-to-right order for callers, while under an RTL default locale the
 * pages are laid out mirrored. setAdapter wraps any non-null adapter in RtlPagerAdapter, and
 * getAdapter unwraps it. The current-item getters and setters mirror indices as count - index - 1.
 * Listeners added from outside go into a private list, and one internal listener registered on the
 * superclass translates scroll and selection callbacks before passing them on. When RTL properties
 * change, the adapter is told to refresh and the current index is applied again.
 */
package com.zennono.hula.core.ui.widgets.pager;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RtlViewPager extends ViewPager {

    /**
     * Holds only listeners added through the public methods; the superclass holds only the
     * translating listener from the constructor.
     */
    private List<OnPageChangeListener> mListeners = new ArrayList<>();

    public RtlViewPager(Context context) {
        super(context);
        // Must call super because the overridden addOnPageChangeListener stores into mListeners
        // instead of registering with the pager.
        super.addOnPageChangeListener(new OnPageChangeListenerAdapter());
    }

    public RtlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.addOnPageChangeListener(new OnPageChangeListenerAdapter());
    }

    @Override
    public void onRtlPropertiesChanged(int layoutDirection) {
        super.onRtlPropertiesChanged(layoutDirection);
        PagerAdapter adapter = super.getAdapter();
        if (adapter != null) {
            // Makes the pager look up item positions again, so pages are placed under the mapping
            // now in effect.
            adapter.notifyDataSetChanged();
            setCurrentItem(getCurrentItem());
        }
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        if (adapter != null) {
            super.setAdapter(new RtlPagerAdapter(adapter));
        } else {
            super.setAdapter(adapter);
        }
        // Resets to logical page 0, which under RTL is the last physical index.
        setCurrentItem(0);
    }

    @Override
    public PagerAdapter getAdapter() {
        // The cast holds because the overridden setAdapter only stores an RtlPagerAdapter or null.
        RtlPagerAdapter adapter = (RtlPagerAdapter) super.getAdapter();
        return adapter == null ? null : adapter.getAdapter();
    }

    private boolean isRtl() {
        final int direction = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());
        return direction == View.LAYOUT_DIRECTION_RTL;
    }

    @Override
    public int getCurrentItem() {
        final int index = super.getCurrentItem();
        PagerAdapter adapter = super.getAdapter();
        // Example: with 4 pages in RTL, physical index 0 is reported as 3.
        return adapter != null && isRtl() ? adapter.getCount() - index - 1 : index;
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        PagerAdapter adapter = super.getAdapter();
        super.setCurrentItem(adapter != null && isRtl() ? adapter.getCount() - item - 1 : item, smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        PagerAdapter adapter = super.getAdapter();
        super.setCurrentItem(adapter != null && isRtl() ? adapter.getCount() - item - 1 : item);
    }

    @Override
    public void addOnPageChangeListener(@NonNull OnPageChangeListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void removeOnPageChangeListener(@NonNull OnPageChangeListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void clearOnPageChangeListeners() {
        mListeners.clear();
    }

    public class OnPageChangeListenerAdapter implements OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // In RTL, the physical position and pixel offset are converted into the logical page
            // and an offset from it. Example: width 1000, 3 pages of width 1.0, physical position
            // 0 scrolled 300 px. The loop moves to position 1 and leaves offset -700. Mirroring
            // gives logical page 1, 700 px and offset 0.7. An offset of 0 skips the loop and maps
            // position 0 to page 2.
            int pageWidth = getWidth();
            PagerAdapter adapter = RtlViewPager.super.getAdapter();

            if (isRtl() && adapter != null) {
                int pageCount = adapter.getCount();

                // Advance through pages until the remaining offset is used up, then mirror the result
                int offsetFromLeftEdge = (int) (pageWidth * (1 - adapter.getPageWidth(position)));
                int offset = positionOffsetPixels + offsetFromLeftEdge;
                while (position < pageCount && offset > 0) {
                    position++;
                    offset -= (int) (pageWidth * adapter.getPageWidth(position));
                }

                position = pageCount - position - 1;
                positionOffsetPixels = -offset;
                positionOffset = ((float) positionOffsetPixels) / (pageWidth * adapter.getPageWidth(position));

            }
            for (OnPageChangeListener l : mListeners) {
                l.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            PagerAdapter adapter = RtlViewPager.super.getAdapter();
            if (isRtl() && adapter != null) {
                // Example: with 5 pages, physical index 0 is reported as 4.
                position = adapter.getCount() - position - 1;
            }

            for (OnPageChangeListener l : mListeners) {
                l.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // The scroll state has no position, so it is passed on unchanged.
            for (OnPageChangeListener l : mListeners) {
                l.onPageScrollStateChanged(state);
            }
        }
    }
}
