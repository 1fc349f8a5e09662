/*
 * Rotates a CoverFlowView banner automatically and keeps a PageIndicatorLayout in step with it. A
 * Runnable on a Handler calls moveLeft and reposts itself while the state is RUNNING. startPlay,
 * pausePlay, resetPlay and stopPlay switch between the three states and cancel or post that
 * Runnable. The view's offset callback passes each new position to the indicator.
 */
package com.zennono.hula.lobby;

import android.os.Handler;

import com.zennono.hula.core.App;
import com.zennono.hula.core.ui.widgets.PageIndicatorLayout;
import com.zennono.hula.core.ui.widgets.xview.CoverFlowView;
import com.zennono.hula.core.utils.ScreenUtils;

public class BannerCirculator implements CoverFlowView.OnViewOffsetChangedListener {
    /**
     * Delay between automatic advances in milliseconds, so the banner moves one slide every 5
     * seconds.
     */
    private static final long DURATION = 5000;

    private static final int STATE_DEFAULT = 0;
    private static final int STATE_RUNNING = 1;
    private static final int STATE_PAUSE   = 2;

    private int mState  = STATE_DEFAULT;

    private CoverFlowView       mView;
    private PageIndicatorLayout mIndex;
    private int                 mSize = 0;

    private Handler  mHandler;
    /**
     * Reposts itself only while RUNNING, so changing mState ends the loop at the next tick even
     * when a post is already queued.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mState == STATE_RUNNING) {
                mView.moveLeft();
                mHandler.postDelayed(mRunnable, DURATION);
            }
        }
    };

    public BannerCirculator(CoverFlowView view, PageIndicatorLayout index) {
        mView  = view;
        mIndex = index;

        // new Handler() binds to the Looper of the constructing thread, so every tick and moveLeft
        // call runs on that thread.
        mHandler = new Handler();

        mView.setOnViewOffsetChangedListener(this);
        mView.setSelection(0, false);
    }

    public void setIndex(int size) {
        if (mSize != size) {
            mSize = size;
            mIndex.setPages(mSize);
            mIndex.setStyles(2, false,
                    R.color.white, R.color.white_15);
            mIndex.setCellWidth(ScreenUtils.dipToPx(App.getContext(), 14));
            mIndex.setCurrentIndex(0);
        }
    }

    public void startPlay() {
        if (mState != STATE_RUNNING) {
            mState = STATE_RUNNING;
            // Clears any queued tick before posting, so only one tick is pending after a start
            // from PAUSE or DEFAULT.
            mHandler.removeCallbacks(mRunnable);
            mHandler.postDelayed(mRunnable, DURATION);
        }
    }

    public void pausePlay() {
        if (mState == STATE_RUNNING) {
            mState = STATE_PAUSE;
            mHandler.removeCallbacks(mRunnable);
        }
    }

    public void resetPlay() {
        // Acts only from PAUSE; after stopPlay the state is DEFAULT and a reset does nothing.
        if (mState == STATE_PAUSE) {
            mHandler.removeCallbacks(mRunnable);
            mView.setSelection(0, false);
            mIndex.setPosition(0, 0f);
            startPlay();
        }
    }

    public void stopPlay() {
        if (mState != STATE_DEFAULT) {
            mState = STATE_DEFAULT;
            mHandler.removeCallbacks(mRunnable);
        }
    }

    @Override
    public void onViewOffsetChanged(int position, float offset) {
        mIndex.setPosition(position, 0f);
    }
}
