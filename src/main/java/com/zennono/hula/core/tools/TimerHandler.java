/*
 * An abstract main-thread-capable Handler that counts in whole steps at a fixed interval, either
 * upward from 0 with forward or down to 0 with reverse. It calls onTick at once with the start
 * value and then on each message. handleMessage schedules the next message before it compares the
 * value with the target, so ticks carry on past the target, for example forward(3) gives 0,1,2,3
 * then onFinish then 4, until cancel() removes them.
 */
package com.zennono.hula.core.tools;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class TimerHandler extends Handler {
    private int mValue;
    private int mTarget;
    private int mDirection;
    private long mInterval;
    private boolean mMark;

    public TimerHandler(Looper looper) {
        super(looper);
    }

    public boolean isMark() {
        return mMark;
    }

    /**
     * Sets the mark and posts onFinish after the delay; it does not stop the pending tick
     * messages.
     */
    public void finish(long delayMillis) {
        mMark = true;
        postDelayed(this::onFinish, delayMillis);
    }

    public void forward(int maxTick, long interval) {
        mValue = 0;
        mTarget = maxTick;
        mDirection = +1;
        mInterval = interval;
        onTick(mValue);
        sendEmptyMessageDelayed(1, mInterval);
    }

    public void reverse(int beginTick, long interval) {
        mValue = beginTick;
        mTarget = 0;
        mDirection = -1;
        mInterval = interval;
        onTick(mValue);
        sendEmptyMessageDelayed(1, mInterval);
    }

    @Override
    public void handleMessage(Message msg) {
        mValue += mDirection;
        onTick(mValue);
        sendEmptyMessageDelayed(1, mInterval);
        if (mValue == mTarget) {
            onFinish();
        }
    }

    public void cancel() {
        removeCallbacksAndMessages(null);
    }

    public abstract void onTick(int tick);

    public abstract void onFinish();
}
