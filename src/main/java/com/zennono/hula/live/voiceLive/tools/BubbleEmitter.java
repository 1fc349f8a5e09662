/*
 * Emits heart bubbles on a BubbleSurfaceView, either one bubble per post call or as automatic
 * bursts of 30 scheduled every 200 ms on the view's queue. Every 30 bubbles from post calls,
 * counted only while no burst runs, start a burst and send a live bubble to the current room.
 * onStarted and onStopped both reset the counters and remove pending runnables, and onStopped also
 * blocks further posts and bursts.
 */
package com.zennono.hula.live.voiceLive.tools;

import com.zennono.hula.live.R;
import com.zennono.hula.live.voiceLive.IVoiceLiveRoom;
import com.zennono.hula.live.voiceLive.VoiceLiveManager;
import com.zennono.hula.live.widgets.BubbleSurfaceView;

/**
 * 绘制气泡发射器
 */
public class BubbleEmitter {

    /**
     * Delay before a posted bubble appears, and interval between burst bubbles, both in
     * milliseconds.
     */
    private static final int DELAYED = 100;
    private static final int DURATION = 200;

    /**
     * Used both as the burst size and as the number of counted posts that triggers a burst.
     */
    private static final int NUMBER = 30;

    private BubbleSurfaceView mBubbleView;
    private boolean mPaused;

    private int mAutoCount;
    private int mPlayCount;

    /**
     * Shows one burst bubble and reschedules itself until mAutoCount reaches zero.
     */
    private Runnable mAutoRunnable = () -> {
        if (!mPaused) {
            mBubbleView.postBubble();
            mAutoCount--;
            postAutoRunnable();
        }
    };

    /**
     * Posts count toward NUMBER only while no burst runs. For example, the 30th such post resets
     * the counter, starts a burst and calls send.
     */
    private Runnable mPostRunnable = () -> {
        if (!mPaused) {
            mBubbleView.postBubble();
            if (mAutoCount <= 0) {
                mPlayCount++;
            }
            if (mPlayCount >= NUMBER) {
                mPlayCount = 0;
                auto();
                send();
            }
        }
    };

    public BubbleEmitter() {
    }

    public void init(BubbleSurfaceView bubbleView) {
        mBubbleView = bubbleView;
        mBubbleView.setResources(new int[]{
                R.drawable.voice_live_bubble_heart1,
                R.drawable.voice_live_bubble_heart2,
                R.drawable.voice_live_bubble_heart3,
                R.drawable.voice_live_bubble_heart4,
                R.drawable.voice_live_bubble_heart5,
                R.drawable.voice_live_bubble_heart6,
                R.drawable.voice_live_bubble_heart7,
                R.drawable.voice_live_bubble_heart8,
                R.drawable.voice_live_bubble_heart9,
        });
    }

    public void onStarted() {
        mPaused = false;
        mAutoCount = 0;
        mPlayCount = 0;
        mBubbleView.removeCallbacks(mPostRunnable);
        mBubbleView.removeCallbacks(mAutoRunnable);
    }

    public void onStopped() {
        mPaused = true;
        mAutoCount = 0;
        mPlayCount = 0;
        mBubbleView.removeCallbacks(mPostRunnable);
        mBubbleView.removeCallbacks(mAutoRunnable);
    }

    public void post() {
        if (!mPaused) {
            mBubbleView.postDelayed(mPostRunnable, DELAYED);
        }
    }

    private void send() {
        IVoiceLiveRoom liveRoom = VoiceLiveManager.getInstance().getLiveRoom();
        if (liveRoom != null) {
            liveRoom.sendLiveBubble();
        }
    }

    /**
     * Starts a burst only if none is running, so calls during a burst do not extend it.
     */
    public void auto() {
        if (!mPaused) {
            if (mAutoCount <= 0) {
                mAutoCount = NUMBER;
                postAutoRunnable();
            }
        }
    }

    private void postAutoRunnable() {
        if (mAutoCount > 0) {
            mBubbleView.removeCallbacks(mAutoRunnable);
            mBubbleView.postDelayed(mAutoRunnable, DURATION);
        }
    }
}
