/*
 * Adapts plain Views to a ViewPager: subclasses give the page count and build each page in
 * bindItem, and the page View itself is the key object, so isViewFromObject compares identity and
 * destroyItem removes that View from the container.
 */
package com.zennono.hula.media.common;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class MediaPagerAdapter extends PagerAdapter {

    @Override
    public int getItemPosition(@NonNull Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public int getCount() {
        return getItemCount();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Nothing here adds the page to container, so bindItem must attach the View itself before
        // it is returned.
        View view = bindItem(LayoutInflater.from(container.getContext()), container, position);
        view.setTag(position);
        return view;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
    }

    public abstract View bindItem(LayoutInflater inflater, ViewGroup container, int position);

    public abstract int getItemCount();

}
