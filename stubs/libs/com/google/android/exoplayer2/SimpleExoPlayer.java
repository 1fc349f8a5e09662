/*
 * Stands in for com.google.android.exoplayer2.SimpleExoPlayer of ExoPlayer 2.x (the served
 * versions lack ExoPlayerFactory, and it is a media renderer): a plain stand-in letting the code
 * run, called members only. It keeps the player's settings and plays no sound.
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

public class SimpleExoPlayer implements ExoPlayer {
    private int mAudioStreamType;
    private MediaSource mMediaSource;
    private boolean mPlayWhenReady;
    private boolean mReleased;

    SimpleExoPlayer() {
    }

    public void setAudioStreamType(int streamType) {
        mAudioStreamType = streamType;
    }

    public void prepare(MediaSource mediaSource) {
        // Only keeps the source; nothing is loaded or played.
        mMediaSource = mediaSource;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        mPlayWhenReady = playWhenReady && !mReleased;
    }

    @Override
    public void stop() {
        mPlayWhenReady = false;
        mMediaSource = null;
    }

    @Override
    public void release() {
        stop();
        mReleased = true;
    }
}
