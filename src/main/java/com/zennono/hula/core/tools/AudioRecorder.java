/*
 * Records microphone audio to an AMR_NB file at the given path, capped at one minute, and reports
 * each session's end through the listener as (canceled or failed, shorter than one second).
 * mWaiting stays true from startRecord until that report, so canRecord refuses overlapping
 * sessions. While recording, postAudioVolume starts a loop on the Handler that reports a level
 * from 1 to 7 every 200 ms until stop removes it. The Handler is bound to the thread that built
 * this object.
 */
package com.zennono.hula.core.tools;

import android.media.MediaRecorder;
import android.os.Handler;

import com.zennono.hula.core.utils.FileUtils;
import com.zennono.hula.core.utils.StringUtils;

public class AudioRecorder {
    private static final int UPDATE_VOLUME_TIME = 200;
    /**
     * The unit is milliseconds despite the name: 60000 ms is handed to setMaxDuration, and after
     * that the info listener ends the session.
     */
    private static final int RECORD_MAX_SECOND = 60 * 1000;
    private static final int VOLUME_BASE = 600;

    private boolean mRecording = false;
    private boolean mWaiting = false;
    private boolean mCanceled = false;
    private MediaRecorder mMediaRecorder;
    private Handler mHandler;
    private long mStartTime = 0;
    private long mRecordTime = 0;
    private String mPath;
    private AudioRecorderListener mListener;

    public AudioRecorder(AudioRecorderListener listener) {
        mHandler = new Handler();
        mListener = listener;
    }

    public boolean isRecording() {
        return mRecording;
    }

    public boolean canRecord() {
        return !mRecording && !mWaiting;
    }

    public String getPath() {
        return mPath;
    }

    public long getTime() {
        return mRecordTime / 1000;
    }

    public void setCanceled(boolean canceled) {
        mCanceled = canceled;
    }

    public void startRecord(String audioFilePath) {
        // Cleared for each session so a cancel flag from an earlier recording does not discard
        // this one.
        mWaiting = true;
        mCanceled = false;
        mPath = audioFilePath;

        if (mRecording) {
            stop();
        }
        mMediaRecorder = new MediaRecorder();

        mMediaRecorder.setOnErrorListener((mr, what, extra) -> {
            // Recorder errors end the session as canceled, which deletes the partial file.
            stopRecord(true);
        });

        // 800: maximum duration reached
        mMediaRecorder.setOnInfoListener((mr, what, extra) -> {
            if (what == 800) {
                // A full-length recording is kept, not canceled.
                stopRecord(false);
            }
        });

        try {
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mMediaRecorder.setOutputFile(mPath);
            mMediaRecorder.setMaxDuration(RECORD_MAX_SECOND);
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            mStartTime = System.currentTimeMillis();
            mRecording = true;
        } catch (Exception e) {
            mRecording = false;
            mMediaRecorder.release();
            mMediaRecorder = null;
            mWaiting = false;
            // Posted so that the caller's showRecordView() runs first and this hide is not undone.
            mHandler.post(() -> mListener.onAudioRecordFinish(true, false));
        }
    }

    private Runnable mVolumeRunnable = new Runnable() {
        @Override
        public void run() {
            mListener.onAudioVolumeUpdated(getAudioVolume());
            // The runnable reschedules itself, and only removeCallbacks in stop ends the loop.
            mHandler.postDelayed(mVolumeRunnable, UPDATE_VOLUME_TIME);
        }
    };

    public void stopRecord(boolean canceled) {
        if (mRecording) {
            stop();
            // The OR keeps an earlier setCanceled(true) in force even when this call passes false.
            mCanceled |= canceled;

            if (mCanceled) {
                deleteRecordFile();
                mWaiting = false;
                mListener.onAudioRecordFinish(true, false);
            } else {
                mWaiting = false;
                // A recording under 1000 ms is flagged as too short, but the file is not deleted
                // here.
                mListener.onAudioRecordFinish(false, mRecordTime < 1000);
            }
        }
    }

    public void postAudioVolume() {
        if (mRecording) {
            // Removing the callback first keeps repeated calls from running two polling loops at
            // once.
            mHandler.removeCallbacks(mVolumeRunnable);
            mHandler.post(mVolumeRunnable);
        }
    }

    private void stopVolumeRunnable() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mVolumeRunnable);
        }
    }

    private int getAudioVolume() {
        int volume = getRecorderVolume();
        if (volume < 1) {
            volume = 1;
        }
        if (volume > 7) {
            volume = 7;
        }
        return volume;
    }

    private int getRecorderVolume() {
        if (mRecording && mMediaRecorder != null) {
            double ratio;
            ratio = mMediaRecorder.getMaxAmplitude() / (double) VOLUME_BASE;
            // The division happens after the int cast. An amplitude of 6000 gives ratio 10, which
            // is 10 dB and level 5. A ratio at or below 1 gives 1, and levels above 7 are clamped
            // by getAudioVolume.
            return ratio > 1 ? (int) (10 * Math.log10(ratio)) / 2 : 1;
        }
        return 0;
    }

    private void deleteRecordFile() {
        if (!StringUtils.isNullOrEmpty(mPath)) {
            FileUtils.tryDeleteFile(mPath);
        }
    }

    private void stop() {
        if (mMediaRecorder != null) {
            if (mRecording) {
                try {
                    mMediaRecorder.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mMediaRecorder.release();
            }
            mMediaRecorder = null;
        }
        stopVolumeRunnable();
        // Holds the time elapsed since the last successful start; getTime and the too-short check
        // both read it.
        mRecordTime = System.currentTimeMillis() - mStartTime;
        mRecording = false;
    }
}
