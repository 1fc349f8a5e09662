/*
 * Makes a view blink by animating its alpha back and forth between two values without end, until
 * stopTwinkling is called. mPlaying keeps a second start from creating another animator while one
 * is running.
 */
package com.zennono.hula.core.ui.widgets;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class TwinklingView extends View {

    /** 透明度属性动画 */
    private ObjectAnimator mAnimator;

    /** 是否正在播放 */
    private boolean mPlaying;

    public TwinklingView(Context context) {
        super(context);
    }

    public TwinklingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TwinklingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TwinklingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    /**
     * 开始闪烁
     * */
    public void startTwinkling(float startAlpha, float endAlpha) {
        // While playing, a new call is ignored even if it passes different alpha values; call stop
        // first to change them.
        if (!mPlaying) {
            mPlaying = true;

            mAnimator = ObjectAnimator.ofFloat(this, "alpha", startAlpha, endAlpha);
            // Each direction takes 500 ms and REVERSE runs the animation back, so one full blink
            // lasts one second.
            mAnimator.setDuration(500);
            mAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            mAnimator.setRepeatMode(ObjectAnimator.REVERSE);
            mAnimator.setInterpolator(new LinearInterpolator());
            mAnimator.start();
        }
    }

    /**
     * 停止闪烁
     * */
    public void stopTwinkling() {
        if (mPlaying) {
            mPlaying = false;
            if (mAnimator != null) {
                // Cancelling leaves alpha at whatever value it had reached; it is not restored.
                mAnimator.cancel();
                mAnimator = null;
            }
        }
    }

}
