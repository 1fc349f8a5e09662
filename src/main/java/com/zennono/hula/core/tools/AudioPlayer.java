/*
 * Plays one audio file at a time through a fresh MediaPlayer and reports every end to the
 * listener, with true meaning an error. Completion, error and start failure all report first and
 * then tear the player down, and starting a new file stops the current one.
 */
package com.zennono.hula.core.tools;

import android.media.MediaPlayer;

import com.zennono.hula.core.utils.StringUtils;

public class AudioPlayer {
    private MediaPlayer mMediaPlayer;
    private AudioPlayerListener mListener;
    private boolean mPlaying = false;

    public AudioPlayer(AudioPlayerListener listener) {
        mListener = listener;
    }

    public void startPlay(String audioFilePath) {
        if (StringUtils.isNullOrEmpty(audioFilePath)) {
            return;
        }

        // A previous playback is stopped and released before the field is replaced, so that player
        // is not left running.
        if (mPlaying) {
            stopPlay();
        }

        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnCompletionListener(mp -> {
            mListener.onAudioPlayFinish(false);
            stopPlay();
        });

        mMediaPlayer.setOnErrorListener((mp, what, extra) -> {
            mListener.onAudioPlayFinish(true);
            stopPlay();
            return false;
        });

        try {
            mMediaPlayer.setDataSource(audioFilePath);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            mPlaying = true;
        } catch (Exception e) {
            // Any failure in setting the source, preparing or starting leaves no player behind and
            // is reported as an error finish, the same as the error callback.
            mPlaying = false;
            mMediaPlayer.release();
            mMediaPlayer = null;
            mListener.onAudioPlayFinish(true);
        }
    }

    public void stopPlay() {
        if (mMediaPlayer != null) {
            if (mPlaying) {
                try {
                    mMediaPlayer.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mMediaPlayer.release();
            }
            mMediaPlayer = null;
        }
        mPlaying = false;
    }
}
