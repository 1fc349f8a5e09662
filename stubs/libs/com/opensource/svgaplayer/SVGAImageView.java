/*
 * Stands in for com.opensource.svgaplayer.SVGAImageView of SVGAPlayer (not served by any registry,
 * and an animation renderer): a plain stand-in letting the code run, called members only. It
 * fetches an animation file but does not decode or draw it.
 */
package com.opensource.svgaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An animation without frames plays its loops at once: startAnimation reports each repeat and
 * then the finish on the next pass of the main loop.
 */
public class SVGAImageView extends ImageView {
    private int mLoops;
    private boolean mClearsAfterStop = true;
    private SVGACallback mCallback;
    private final Runnable mPlay = this::play;

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 0 or less plays without end.
     */
    public void setLoops(int loops) {
        mLoops = loops;
    }

    public void setClearsAfterStop(boolean clearsAfterStop) {
        mClearsAfterStop = clearsAfterStop;
    }

    public void setCallback(SVGACallback callback) {
        mCallback = callback;
    }

    public void startAnimation() {
        removeCallbacks(mPlay);
        post(mPlay);
    }

    public void stopAnimation() {
        removeCallbacks(mPlay);
        if (mClearsAfterStop) {
            setImageDrawable(null);
        }
    }

    private void play() {
        // Endless play reports no repeat and no finish here.
        if (mLoops <= 0) {
            return;
        }
        if (mCallback != null) {
            // 3 loops give 2 onRepeat calls, then onFinished.
            for (int i = 1; i < mLoops; i++) {
                mCallback.onRepeat();
            }
        }
        stopAnimation();
        if (mCallback != null) {
            mCallback.onFinished();
        }
    }
}
