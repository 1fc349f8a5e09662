/*
 * Wraps Android's CountDownTimer in whole seconds: run builds a timer, attaches the listener and
 * starts it, and each tick, natural finish or stop is then forwarded to that listener while
 * mRunning tracks whether the countdown is live.
 */
package com.zennono.hula.core.simple;

import android.os.CountDownTimer;

public class SecondTimer extends CountDownTimer {

    /**
     * True from onStart until onFinish or stop.
     */
    private boolean mRunning = false;
    private int mSecond;
    private int mInterval;

    private SecondTimerListener mListener;

    public boolean isRunning() {
        return mRunning;
    }

    public int getSecond() {
        return mSecond;
    }

    public int getInterval() {
        return mInterval;
    }

    /**
     * Private, so run is the only way to get a timer; seconds become milliseconds, e.g. (60, 1)
     * counts down 60,000 ms with a tick every 1,000 ms.
     */
    private SecondTimer(int second, int interval) {
        super(second * 1000, interval * 1000);
        this.mSecond = second;
        this.mInterval = interval;
    }

    public static SecondTimer run(int second, int interval, SecondTimerListener listener) {
        SecondTimer timer = new SecondTimer(second, interval);
        timer.setSecondTimerListener(listener);
        // The listener is set before starting so onTimerStart reaches it.
        timer.onStart();

        return timer;
    }

    private void setSecondTimerListener(SecondTimerListener mListener) {
        this.mListener = mListener;
    }

    public void onStart() {
        start();
        mRunning = true;
        if (mListener != null) {
            mListener.onTimerStart();
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (mListener != null) {
            // Integer division truncates, so 9,980 ms left is reported as 9.
            mListener.onTimerTick(millisUntilFinished / 1000);
        }
    }

    @Override
    public void onFinish() {
        mRunning = false;
        if (mListener != null) {
            mListener.onTimerFinish();
        }
    }

    /**
     * onTimerStop fires on every call, even if the countdown already finished.
     */
    public void stop() {
        cancel();
        mRunning = false;
        if (mListener != null) {
            mListener.onTimerStop();
        }
    }

    public interface SecondTimerListener {
        void onTimerStart();

        void onTimerTick(long second);

        void onTimerFinish();

        void onTimerStop();
    }
}
