/*
 * No-op ViewPager.OnPageChangeListener so callers override only the scroll, selection or
 * scroll-state callback they need.
 */
package com.zennono.hula.core.simple;

import android.support.v4.view.ViewPager;

public class SimpleOnPageChangeListener implements ViewPager.OnPageChangeListener {

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
