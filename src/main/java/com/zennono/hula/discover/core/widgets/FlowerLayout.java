/*
 * Plays a short flower animation over a given rectangle. fly adds a flower image at the start
 * corner of that rectangle, posts startAnim to fade, enlarge and lift the image, and removes the
 * image on a fixed timer. Each call adds its own image, so several flights can overlap.
 */
package com.zennono.hula.discover.core.widgets;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zennono.hula.core.utils.ApolloUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.discover.R;

/**
 * 送花飞行动画布局
 */
public class FlowerLayout extends FrameLayout {

    public FlowerLayout(@NonNull Context context) {
        super(context);
    }

    public FlowerLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowerLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public FlowerLayout(@NonNull Context context, @Nullable AttributeSet attrs,
                        int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void fly(Rect targetFrame) {
        // A null rectangle adds nothing.
        if (targetFrame == null) {
            return;
        }

        // 添加含动画效果的图片
        int statusBarHeight = ScreenUtils.getStatusBarHeight(getContext());
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setImageResource(R.drawable.icon_dynamic_flower_btn);
        int screenWidth = ScreenUtils.getScreenWidth(getContext());
        int imageWidth = ScreenUtils.dipToPx(getContext(), 18);
        int imageHeight = ScreenUtils.dipToPx(getContext(), 44);
        LayoutParams params = new LayoutParams(imageWidth, imageHeight);
        // 按目标区域定位图片，RTL时从右侧计算起始边距
        boolean rtl = ApolloUtils.isRtl();
        // In RTL the start margin is counted from the right edge: with a screen width of 1080 and
        // a rectangle whose right edge is at 1000, the margin is 80.
        params.setMarginStart(rtl ? (screenWidth - targetFrame.right) : targetFrame.left);
        params.topMargin = targetFrame.top - statusBarHeight;

        addView(imageView, params);

        // The animation starts on a later pass of the message loop, after the image has been
        // added. The removal runs 600 ms after this call and does not wait for the animator's own
        // 100 ms delay and 600 ms run.
        post(() -> startAnim(imageView));
        postDelayed(() -> removeView(imageView), 600);
    }

    private void startAnim(View weight) {
        // Decelerating over 600 ms after a 100 ms delay, the image fades from alpha 1 to 0.1,
        // doubles its scale on both axes and moves up by 150 dp.
        int distance = ScreenUtils.dipToPx(getContext(), 150);
        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(weight,
                PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.1f),
                PropertyValuesHolder.ofFloat("scaleX", 1f, 2f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 2f),
                PropertyValuesHolder.ofFloat("translationY", 0, -distance));
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(600);
        anim.setStartDelay(100);
        anim.start();
    }
}
