/*
 * Handles the end of each ribbon's slide-in: unless the emitter is stopped, after a two-second
 * hold it clears the container and plays the next queued user.
 */
package com.zennono.hula.live.voiceLive.tools;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class RibbonAnimatorListener extends AnimatorListenerAdapter {

    final RibbonEmitter emitter;

    RibbonAnimatorListener(RibbonEmitter emitter) {
        this.emitter = emitter;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (!emitter.mPaused) {
            // 驻留后移除并播放下一条
            emitter.mViewGroup.postDelayed(() -> {
                emitter.mViewGroup.removeAllViews();
                if (!emitter.mQueue.isEmpty()) {
                    emitter.playNext();
                }
            }, 2000L);
        }
    }
}
