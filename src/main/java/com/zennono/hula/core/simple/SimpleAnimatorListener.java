package com.zennono.hula.core.simple;

import android.animation.Animator;

/**
 * No-op animator listener so callers override only the callbacks they need.
 */
public class SimpleAnimatorListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    /**
     * On the framework's animators a cancel is followed by onAnimationEnd, so cleanup in
     * onAnimationEnd runs after a cancel too.
     */
    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
