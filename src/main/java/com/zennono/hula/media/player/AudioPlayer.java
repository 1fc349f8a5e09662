/*
 * Adapts an ExoPlayer to IMediaPlayer. Start and pause toggle play-when-ready, and stop halts and
 * releases the player. Each call does nothing if the player is null.
 */
package com.zennono.hula.media.player;

import com.google.android.exoplayer2.ExoPlayer;

public class AudioPlayer implements IMediaPlayer {

    private ExoPlayer mExoPlayer;

    public AudioPlayer(ExoPlayer player) {
        this.mExoPlayer = player;
    }

    @Override
    public void startPlay() {
        if (mExoPlayer != null) {
            mExoPlayer.setPlayWhenReady(true);
        }
    }

    @Override
    public void pausePlay() {
        if (mExoPlayer != null) {
            mExoPlayer.setPlayWhenReady(false);
        }
    }

    @Override
    public void stopPlay() {
        // Stopping also releases the player, so it cannot be started again afterwards.
        if (mExoPlayer != null) {
            mExoPlayer.stop();
            mExoPlayer.release();
        }
    }
}
