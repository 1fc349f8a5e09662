package com.zennono.hula.core.simple;

import android.view.animation.Animation;

/**
 * No-op view animation listener so callers override only the callbacks they need.
 */
public class SimpleAnimationListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    /**
     * Fires only when the animation's repeat count is above zero.
     */
    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
