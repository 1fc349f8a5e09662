/*
 * Draws a tab indicator line that is placed and animated only by changing its start and end
 * margins inside a MarginLayoutParams parent. setTabCount splits the screen width into equal
 * slots, and setPosition snaps the line to one slot. startWriggle moves the line between slots in
 * two 200ms steps. On a forward move the leading edge reaches the target first and the trailing
 * edge follows; a backward move does the reverse. The steps are chained, so the line stretches and
 * then contracts like a caterpillar.
 */
package com.zennono.hula.core.ui.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.zennono.hula.core.utils.ScreenUtils;

public class CaterpillarLine extends View {

    private ValueAnimator mHeadAnimator;
    private ValueAnimator mTailAnimator;
    /**
     * Shared by setPosition, the animators and both update listeners; it is refreshed from
     * getLayoutParams before each move, and each update writes it back with setLayoutParams to
     * trigger a relayout.
     */
    private ViewGroup.MarginLayoutParams mLayoutParams;

    private int mLineWidth;
    private int mPadding;
    private int mTabCount;
    private boolean mForward;

    public CaterpillarLine(Context context) {
        super(context);
    }

    public CaterpillarLine(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CaterpillarLine(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CaterpillarLine(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setPadding(int padding) {
        mPadding = padding;
    }

    /**
     * The slot width is the screen width divided by count, so count must be above zero or the
     * integer division throws; setTabCount must run before setPosition or startWriggle.
     */
    public void setTabCount(int count) {
        int width = ScreenUtils.getScreenWidth(getContext());
        this.mLineWidth = width / count;
        this.mTabCount = count;
    }

    /**
     * The start margin covers the slots before the position and the end margin the slots after it,
     * each plus mPadding. For example, 4 tabs on a 1080px screen give 270px slots; position 1 with
     * 20px padding gets a start margin of 290 and an end margin of 560, leaving 230px of line if
     * the parent spans the screen.
     */
    public void setPosition(int position) {
        int other = mTabCount - 1 - position;
        mLayoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        mLayoutParams.setMarginStart(position * mLineWidth + mPadding);
        mLayoutParams.setMarginEnd(other * mLineWidth + mPadding);
        setLayoutParams(mLayoutParams);
    }

    /**
     * Any running step is cancelled first, so a new tab change starts from the current margins
     * rather than the old targets; the same index does nothing.
     */
    public void startWriggle(int old, int now) {
        if (old != now) {
            stopAnimator();
            mLayoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
            mForward = old < now;
            setHeadAnimator(now);
            setTailAnimator(now);
            startAnimator();
        }
    }

    /**
     * A forward move runs the end-margin animator first and the start margin follows; a backward
     * move swaps the two, so the edge facing the target always leads. The second animator starts
     * only when the first one ends.
     */
    private void startAnimator() {
        ValueAnimator mHeadAnimator;
        if (mForward) {
            mHeadAnimator = this.mHeadAnimator;
        } else {
            mHeadAnimator = this.mTailAnimator;
        }
        ValueAnimator otherAnimator;
        if (mForward) {
            otherAnimator = this.mTailAnimator;
        } else {
            otherAnimator = this.mHeadAnimator;
        }
        mHeadAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                otherAnimator.start();
            }

        });
        mHeadAnimator.start();
    }

    /**
     * Animates the end margin from its current value to the target slot's end margin and
     * decelerates, so the leading edge settles softly.
     */
    private void setHeadAnimator(int now) {
        int from = mLayoutParams.getMarginEnd();
        mHeadAnimator = ValueAnimator.ofInt(from, (mTabCount - 1 - now) * mLineWidth + mPadding);
        mHeadAnimator.addUpdateListener(mHeadUpdateListener);
        mHeadAnimator.setInterpolator(new DecelerateInterpolator());
        mHeadAnimator.setDuration(200);
    }

    /**
     * Animates the start margin to the target slot and accelerates, so the trailing edge speeds up
     * as it catches up.
     */
    private void setTailAnimator(int now) {
        int from = mLayoutParams.getMarginStart();
        mTailAnimator = ValueAnimator.ofInt(from, now * mLineWidth + mPadding);
        mTailAnimator.addUpdateListener(mTailUpdateListener);
        mTailAnimator.setInterpolator(new AccelerateInterpolator());
        mTailAnimator.setDuration(200);
    }

    /**
     * Each cancel is wrapped separately, so a failure on one animator does not stop the other from
     * being cancelled.
     */
    private void stopAnimator() {
        try {
            if (mHeadAnimator != null) {
                mHeadAnimator.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (mTailAnimator != null) {
                mTailAnimator.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each frame writes the animated value into the shared params and sets them again to relayout;
     * the update does nothing until params have been captured.
     */
    private ValueAnimator.AnimatorUpdateListener mHeadUpdateListener = (animation) -> {
        if (mLayoutParams != null) {
            int num = (int) animation.getAnimatedValue();
            mLayoutParams.setMarginEnd(num);
            setLayoutParams(mLayoutParams);
        }
    };

    private ValueAnimator.AnimatorUpdateListener mTailUpdateListener = (animation) -> {
        if (mLayoutParams != null) {
            int num = (int) animation.getAnimatedValue();
            mLayoutParams.setMarginStart(num);
            setLayoutParams(mLayoutParams);
        }
    };

}
