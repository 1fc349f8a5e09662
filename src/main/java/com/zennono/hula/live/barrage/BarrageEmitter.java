/*
 * Plays barrages one at a time across a container. post passes each item through BarrageChecker;
 * accepted items join a FIFO queue, and playNext shows the head only when the container is empty.
 * Each banner slides across the screen for 8 seconds, and when its animation ends, the container
 * is cleared and the next queued item starts. init must run before post.
 */
package com.zennono.hula.live.barrage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import com.zennono.hula.core.utils.ApolloUtils;
import com.zennono.hula.core.utils.ScreenUtils;

import java.util.LinkedList;

public class BarrageEmitter {

    private static final int BARRAGE_DURATION = 8000;

    ViewGroup mViewGroup;
    LinkedList<BarrageItem> mQueue;
    private BarrageBuilder mBuilder;
    private BarrageChecker mChecker;

    public BarrageEmitter() {

    }

    public void init(ViewGroup container) {
        mViewGroup = container;
        mQueue = new LinkedList<>();
        mBuilder = new BarrageBuilder();
        mChecker = new BarrageChecker();
    }

    public void post(BarrageItem item) {

        mChecker.check(item, res -> {
            if(res != null) {
                mQueue.offer(res);
                playNext();
            }
        });
    }

    final void playNext() {
        // A banner on screen means the end of its animation will call playNext, so this call
        // leaves the item queued.
        if(mViewGroup.getChildCount() > 0) return;

        final BarrageItem item = mQueue.poll();
        if(item == null) return;

        // If the builder returns null for an unknown type, nothing is added, and the queue is read
        // again only on the next post.
        View view = mBuilder.build(mViewGroup, item);

        if(view != null) {
            view.setVisibility(View.INVISIBLE);
            // The view stays hidden until after layout, because getWidth is 0 before the view is
            // measured, and the slide needs the real width.
            view.post(() -> {
                view.setVisibility(View.VISIBLE);
                int start;
                int end;
                // Example: on a 1080 px screen, a 600 px banner moves from 1080 to -600, which is
                // 1680 px in 8000 ms. In RTL it moves from -600 to 1080.
                if(!ApolloUtils.isRtl()) {
                    start = ScreenUtils.getScreenWidth(mViewGroup.getContext());
                    end = -view.getWidth();
                } else {
                    start = -view.getWidth();
                    end = ScreenUtils.getScreenWidth(mViewGroup.getContext());
                }
                view.setTranslationX(start);
                ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", start, end);
                animator.setDuration(BARRAGE_DURATION);
                animator.setInterpolator(new LinearInterpolator());
                animator.addListener(mAnimatorListener);
                animator.start();
            });
        }
    }

    private AnimatorListenerAdapter mAnimatorListener = new AnimatorListenerAdapter() {

        @Override
        public void onAnimationEnd(Animator animation) {
            // Removal and the next play are posted to the container instead of running inside the
            // animator callback.
            mViewGroup.post(() -> {
                mViewGroup.removeAllViews();
                if(!mQueue.isEmpty()) {
                    playNext();
                }
            });
        }
    };

}
