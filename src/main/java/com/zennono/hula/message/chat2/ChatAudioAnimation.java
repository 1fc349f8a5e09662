package com.zennono.hula.message.chat2;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Cycles an audio message's frames on its icon, one frame every duration ms, while the clip plays.
 */
public class ChatAudioAnimation implements Runnable {

    private final Drawable[] mFrames;
    private ImageView mView;
    private long mDuration;
    private int mIndex;
    private boolean mPlaying;

    public ChatAudioAnimation(Drawable[] frames) {
        mFrames = frames;
    }

    public ChatAudioAnimation bind(ImageView view) {
        mView = view;
        return this;
    }

    public ChatAudioAnimation duration(long duration) {
        mDuration = duration;
        return this;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public void start() {
        mPlaying = true;
        mIndex = 0;
        // A pending frame is dropped first so a restart does not leave two loops posting.
        mView.removeCallbacks(this);
        run();
    }

    /**
     * Stops the cycle and leaves the given frame showing.
     */
    public void stop(int frame) {
        mPlaying = false;
        mView.removeCallbacks(this);
        // The frame must index into the frames given.
        mView.setImageDrawable(mFrames[frame]);
    }

    @Override
    public void run() {
        // A frame posted before stop can still arrive; the flag turns it into a no-op.
        if (!mPlaying) {
            return;
        }
        mView.setImageDrawable(mFrames[mIndex]);
        // The index wraps around: with 3 frames it shows 0, 1, 2, 0 and so on. Bind the view
        // before start or stop.
        mIndex = (mIndex + 1) % mFrames.length;
        mView.postDelayed(this, mDuration);
    }
}
