/*
 * Wraps another PagerAdapter and, when the default locale lays text out right to left, mirrors
 * each position passed in, so position p reaches the wrapped adapter as count - p - 1. Calls
 * without a position are forwarded unchanged. getItemPosition mirrors the wrapped adapter's answer
 * back. An observer on the wrapped adapter re-raises its change notifications on this wrapper.
 * isRtl reads the locale on every call, so a locale change flips the mapping at once.
 */
package com.zennono.hula.core.ui.widgets.pager;

import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import java.util.Locale;

/**
 * A wrap class around {@link PagerAdapter} to invert the index of each item according to RTL layout direction
 */
public class RtlPagerAdapter extends PagerAdapter {
    /**
     * Holds all data, views and saved state; the wrapper keeps none of its own.
     */
    private final PagerAdapter mAdapter;

    RtlPagerAdapter(@NonNull PagerAdapter adapter) {
        mAdapter = adapter;
        // Without this observer, a change reported by the wrapped adapter would not be raised
        // through this wrapper's own notification path.
        mAdapter.registerDataSetObserver(new AdapterObserver(this));
    }

    public PagerAdapter getAdapter() {
        return mAdapter;
    }

    private boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    @Override
    public void startUpdate(@NonNull ViewGroup container) {
        mAdapter.startUpdate(container);
    }

    @Override
    public int getCount() {
        return mAdapter.getCount();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return mAdapter.isViewFromObject(view, object);
    }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Example in RTL with 5 items: pager position 0 asks the wrapped adapter for item 4, and
        // position 4 asks for item 0.
        return mAdapter.instantiateItem(container, isRtl() ? getCount() - position - 1 : position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        mAdapter.destroyItem(container, isRtl() ? getCount() - position - 1 : position, object);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        mAdapter.setPrimaryItem(container, isRtl() ? getCount() - position - 1 : position, object);
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        mAdapter.finishUpdate(container);
    }


    @Override
    public void startUpdate(@NonNull View container) {
        mAdapter.startUpdate(container);
    }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull View container, int position) {
        return mAdapter.instantiateItem(container, isRtl() ? getCount() - position - 1 : position);
    }

    @Override
    public void destroyItem(@NonNull View container, int position, @NonNull Object object) {
        mAdapter.destroyItem(container, isRtl() ? getCount() - position - 1 : position, object);
    }

    @Override
    public void setPrimaryItem(@NonNull View container, int position, @NonNull Object object) {
        mAdapter.setPrimaryItem(container, isRtl() ? getCount() - position - 1 : position, object);
    }

    @Override
    public void finishUpdate(@NonNull View container) {
        mAdapter.finishUpdate(container);
    }

    @Override
    @Nullable
    public Parcelable saveState() {
        return mAdapter.saveState();
    }

    @Override
    public void restoreState(@Nullable Parcelable state, @Nullable ClassLoader loader) {
        mAdapter.restoreState(state, loader);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        int itemPosition = mAdapter.getItemPosition(object);
        if (isRtl()) {
            // Both POSITION_UNCHANGED and POSITION_NONE force a refresh in RTL
            if (itemPosition == POSITION_UNCHANGED || itemPosition == POSITION_NONE) {
                itemPosition = POSITION_NONE;
            } else {
                // Example: with count 5, wrapped index 1 is reported as 3.
                itemPosition = getCount() - itemPosition - 1;
            }
        }
        return itemPosition;
    }

    @Override
    public void notifyDataSetChanged() {
        // Goes to the wrapped adapter first; its change then returns through AdapterObserver to
        // internalNotifyDataSetChanged, so listeners on this wrapper still hear it.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void registerDataSetObserver(@NonNull DataSetObserver observer) {
        // Observers registered here are attached to the wrapped adapter, so they hear its changes
        // directly.
        mAdapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(@NonNull DataSetObserver observer) {
        mAdapter.unregisterDataSetObserver(observer);
    }

    @Override
    @Nullable
    public CharSequence getPageTitle(int position) {
        return mAdapter.getPageTitle(isRtl() ? getCount() - position - 1: position);
    }

    @Override
    public float getPageWidth(int position) {
        return mAdapter.getPageWidth(isRtl() ? getCount() - position - 1 : position);
    }

    /**
     * Calls PagerAdapter's own notification. Calling the overridden notifyDataSetChanged would
     * forward to the wrapped adapter, whose observer would call back here and loop forever.
     */
    private void internalNotifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Treats both change and invalidation of the wrapped adapter as a change of the wrapper.
     */
    private static class AdapterObserver extends DataSetObserver {
        private final RtlPagerAdapter mAdapter;

        private AdapterObserver(RtlPagerAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public void onChanged() {
            if (mAdapter != null) {
                mAdapter.internalNotifyDataSetChanged();
            }
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    }

}
