/*
 * Tilts ViewPager pages about their bottom edge by up to 15 degrees as they move away from the
 * centre. Rotation is 15 times the position, so it is negative on the left. The pivot slides from
 * the right corner at -1, through the middle at 0, to the left corner at 1.
 */
package com.zennono.hula.core.ui.widgets.circulator;

import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;

public class RotateDownTransformer implements ViewPager.PageTransformer{

    /** 旋转角度 */
    private static final float MAX_ROTATE = 15f;

    @Override
    public void transformPage(@NonNull View page, float position) {
        if (position < -1) { //滑动变化中, 左进左出
            page.setRotation(-MAX_ROTATE);
            page.setPivotX(page.getWidth());
            page.setPivotY(page.getHeight());
        } else if (position <= 1) {
            if (position < 0) { //即将变成中间
                // Example: position -0.5 puts the pivot at 0.75 of the width and rotates the page
                // by -7.5 degrees.
                page.setPivotX(page.getWidth() * (0.5f + (-position * 0.5f)));
                page.setPivotY(page.getHeight());
                page.setRotation(MAX_ROTATE * position);
            } else { //由中间移向右侧
                page.setPivotX(page.getWidth() * (0.5f * (1 - position)));
                page.setPivotY(page.getHeight());
                page.setRotation(MAX_ROTATE * position);
            }
        } else {
            page.setRotation(MAX_ROTATE);
            page.setPivotX(0);
            page.setPivotY(page.getHeight());
        }
    }
}
