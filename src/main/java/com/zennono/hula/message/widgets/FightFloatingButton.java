/*
 * A draggable floating button that positions itself inside a container through its end and bottom
 * margins, and slides partly out of view when left alone. bind stores the container and the
 * button's MarginLayoutParams, and it must run after the button has layout params; before that,
 * position reads return 0 and moves do nothing. A touch either drags the button within the
 * container or counts as a click. Every release schedules mShrinkRunnable, which fades the button
 * and, when the button rests against either side, animates its end margin 50dp past that side.
 */
package com.zennono.hula.message.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zennono.hula.core.ui.widgets.ximage.XImageView;
import com.zennono.hula.core.utils.ApolloUtils;
import com.zennono.hula.core.utils.ScreenUtils;

public class FightFloatingButton extends XImageView {

    /**
     * Delay in milliseconds before the first shrink after bind; DELAY_SHRINK is the delay used
     * after each release.
     */
    public static final int START_SHRINK = 3000;
    public static final int DELAY_SHRINK = 2000;

    /**
     * Touch point inside the view at ACTION_DOWN; move distances are measured against it.
     */
    private Point mPoint = new Point();
    private ViewGroup.MarginLayoutParams mParams;
    private ValueAnimator mAnimator;
    private View mRelativeView;
    /**
     * Set once a drag passes the 10px threshold; a release without it counts as a click.
     */
    private boolean mMoved;
    private Runnable mShrinkRunnable;
    private int mShrinkSize;

    public FightFloatingButton(Context context) {
        super(context);
        // Fades to half opacity first, then slides only when the end margin is exactly 0 or
        // exactly the maximum, so a button left mid-container just fades. Each constructor builds
        // the same runnable.
        mShrinkRunnable = () -> {
            FightFloatingButton.this.setAlpha(0.5f);
            if (FightFloatingButton.this.getViewX() == 0) {
                FightFloatingButton.this.stopAnimator();
                FightFloatingButton.this.startAnimator(-mShrinkSize);
            }
            if (FightFloatingButton.this.getViewX() == FightFloatingButton.this.getMaxX()) {
                FightFloatingButton.this.stopAnimator();
                FightFloatingButton.this.startAnimator(
                        FightFloatingButton.this.getMaxX() + mShrinkSize);
            }
        };
    }

    public FightFloatingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mShrinkRunnable = () -> {
            FightFloatingButton.this.setAlpha(0.5f);
            if (FightFloatingButton.this.getViewX() == 0) {
                FightFloatingButton.this.stopAnimator();
                FightFloatingButton.this.startAnimator(-mShrinkSize);
            }
            if (FightFloatingButton.this.getViewX() == FightFloatingButton.this.getMaxX()) {
                FightFloatingButton.this.stopAnimator();
                FightFloatingButton.this.startAnimator(
                        FightFloatingButton.this.getMaxX() + mShrinkSize);
            }
        };
    }

    public FightFloatingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mShrinkRunnable = () -> {
            FightFloatingButton.this.setAlpha(0.5f);
            if (FightFloatingButton.this.getViewX() == 0) {
                FightFloatingButton.this.stopAnimator();
                FightFloatingButton.this.startAnimator(-mShrinkSize);
            }
            if (FightFloatingButton.this.getViewX() == FightFloatingButton.this.getMaxX()) {
                FightFloatingButton.this.stopAnimator();
                FightFloatingButton.this.startAnimator(
                        FightFloatingButton.this.getMaxX() + mShrinkSize);
            }
        };
    }

    public void bind(View container) {
        mRelativeView = container;
        mShrinkSize = ScreenUtils.dipToPx(getContext(), 50);
        // The layout params must be MarginLayoutParams or the cast throws; the first shrink is
        // scheduled START_SHRINK ms later through the view's message queue.
        mParams = (ViewGroup.MarginLayoutParams) this.getLayoutParams();
        this.post(() -> shrinkView(START_SHRINK));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mMoved = false;
                this.setAlpha(1.0f);
                // A pending shrink is cancelled so the button stays fully visible while held.
                removeCallbacks(mShrinkRunnable);

                int x = (int) event.getX();
                int y = (int) event.getY();
                mPoint.set(x, y);
                // Here the stored point equals the touch, so the difference is 0 and nothing
                // moves.
                moveView(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                moveView(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                mPoint.set(0, 0);

                if (!mMoved) performClick();

                shrinkView(DELAY_SHRINK);
                break;
        }
        // Always returns true so the view keeps receiving the rest of the gesture.
        return true;
    }

    private void moveView(float x, float y) {
        // Event coordinates are relative to the view, which moves with the finger, so each move is
        // compared with the same point inside the button.
        int diff = (int) (x - mPoint.x);
        int diff_y = (int) (y - mPoint.y);

        // Movement of 10px or less on both axes is ignored, so a slightly wobbly tap still counts
        // as a click.
        if (Math.abs(diff) > 10 || Math.abs(diff_y) > 10) {
            mMoved = true;

            // The end edge is on the left in RTL layouts, so the sign of the horizontal drag
            // flips.
            diff = ApolloUtils.isRtl() ? -diff : diff;

            // Subtracting turns a drag toward the end edge into a smaller margin; a 30px drag from
            // margin 100 gives 70, and a downward drag likewise shrinks the bottom margin.
            int vx = getViewX() - diff;
            int vy = getViewY() - diff_y;

            int mx = getMaxX();
            int my = getMaxY();

            // Clamping to 0 through the maximum keeps the button inside the container; a 1080px
            // container with a 150px button gives a maximum of 930.
            vx = vx < 0 ? 0 : (vx > mx ? mx : vx);
            vy = vy < 0 ? 0 : (vy > my ? my : vy);

            setViewXY(vx, vy);
        }
    }

    private void shrinkView(int delay) {
        // Removing first means only the latest request runs, and its delay restarts from now.
        removeCallbacks(mShrinkRunnable);
        postDelayed(mShrinkRunnable, delay);
    }

    private void startAnimator(int target) {
        // Animates from the current end margin over 500ms with no repeat, writing each value back
        // into the layout params.
        mAnimator = ValueAnimator.ofInt(getViewX(), target);
        mAnimator.addUpdateListener(valueAnimator -> {
            int x = (Integer) valueAnimator.getAnimatedValue();
            if (mParams != null) {
                mParams.setMarginEnd(x);
                FightFloatingButton.this.setLayoutParams(mParams);
            }
        });

        mAnimator.setDuration(500);
        mAnimator.setRepeatCount(0);
        mAnimator.start();
    }

    private void stopAnimator() {
        if (mAnimator != null) {
            // end() jumps a running animation to its final value, so the next one starts from a
            // settled margin.
            mAnimator.end();
            mAnimator = null;
        }
    }

    private int getViewX() {
        if (mParams == null) return 0;
        return mParams.getMarginEnd();
    }

    private int getViewY() {
        if (mParams == null) return 0;
        return mParams.bottomMargin;
    }

    private int getMaxX() {
        if (mRelativeView == null) return 0;
        // Largest end margin that keeps the button inside the container; it is 0 before bind.
        return mRelativeView.getWidth() - this.getWidth();
    }

    private int getMaxY() {
        if (mRelativeView == null) return 0;
        return mRelativeView.getHeight() - this.getHeight();
    }

    private void setViewXY(int x, int y) {
        if (mParams != null) {
            mParams.setMarginEnd(x);
            mParams.bottomMargin = y;
            this.setLayoutParams(mParams);
        }
    }
}
