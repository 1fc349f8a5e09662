/*
 * Fades ViewPager pages by their distance from the centre. A page is fully opaque at position 0,
 * fades linearly to 0.5 one page away and stays at 0.5 further out.
 */
package com.zennono.hula.core.ui.widgets.circulator;

import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;

public class AlphaTransformer implements ViewPager.PageTransformer{

    /** 最低显示透明度 */
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(@NonNull View page, float position) {
        // 1 和 -1 为两个临界点
        // 0为中点
        if (position < -1) {
            //滑动变化中, 左进左出
            page.setAlpha(MIN_ALPHA);
        } else if (position <= 1) {
            // Both branches reduce to 1 - 0.5 * |position|; position -0.5 gives 0.5 + 0.5 * 0.5 =
            // 0.75.
            if (position < 0) {
                //即将变成中间
                float factor = MIN_ALPHA + (1 + position) * (1 - MIN_ALPHA);
                page.setAlpha(factor);
            } else {
                // 由中间移向右侧
                float factor = MIN_ALPHA + (1 - position) * (1 - MIN_ALPHA);
                page.setAlpha(factor);
            }
            // position > 1
            // 右侧
        } else {
            page.setAlpha(MIN_ALPHA);
        }
    }
}
