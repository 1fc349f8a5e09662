/*
 * Shortens ViewPager pages vertically as they leave the centre, never going below 90% of their
 * height.
 */
package com.zennono.hula.core.ui.widgets.circulator;

import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;

public class ScaleYTransformer implements ViewPager.PageTransformer {

    /** 最低显示高度 */
    private static final float MIN_SCALE = 0.9f;


    @Override
    public void transformPage(@NonNull View view, float position) {
        if (position < -1) {
            //滑动变化中, 左进左出
            view.setScaleY(MIN_SCALE);
        } else if (position <= 1) {
            // 1 - |position| falls below MIN_SCALE once |position| passes 0.1, so 0.05 gives 0.95
            // and 0.3 already gives 0.9.
            view.setScaleY(Math.max(MIN_SCALE, 1 - Math.abs(position)));
        } else {
            // 右进右出
            view.setScaleY(MIN_SCALE);
        }
    }
}
