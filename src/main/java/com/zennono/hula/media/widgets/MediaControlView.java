/*
 * Binds a control bar (play button, seek bar, elapsed and total time) to one VideoDisplayView at a
 * time and drives its VideoView. updateDisplay swaps the bound display, registers this view as the
 * player's prepared, info, error and completion listener, and resets the bar. setDisplay asks the
 * display to load its source, and startDisplay or a button click starts playback. The shared
 * mPlayer and mDisplay fields are null while nothing is bound, and every action checks them. While
 * the video plays, mTimeRunnable reschedules itself to refresh progress once per second.
 */
package com.zennono.hula.media.widgets;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.zennono.hula.core.utils.TimeUtils;
import com.zennono.hula.media.R;

public class MediaControlView extends LinearLayout implements View.OnClickListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener {
    private ImageView mPlayButton;
    private TextView mTimeView;
    private SeekBar mProgressBar;
    private TextView mDurationView;

    private VideoView mPlayer;
    private VideoDisplayView mDisplay;
    /**
     * Refreshes the bar once, then reposts itself only while playing, so the loop ends on pause or
     * completion. For example, at position 2350 ms the delay is 650 ms, so the next refresh lands
     * on 3000 ms.
     */
    private Runnable mTimeRunnable = new Runnable() {
        @Override
        public void run() {
            int position = updateProgress();
            if (isPlaying()) {
                // 对齐到下一个整秒再刷新
                postDelayed(mTimeRunnable, 1000 - position % 1000);
            }
        }
    };

    public MediaControlView(Context context) {
        super(context);
    }

    public MediaControlView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaControlView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = 21)
    public MediaControlView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mPlayButton = (ImageView) findViewById(R.id.media_controller_play_btn);
        mTimeView = (TextView) findViewById(R.id.media_controller_time_tv);
        mProgressBar = (SeekBar) findViewById(R.id.media_controller_progress_sb);
        mDurationView = (TextView) findViewById(R.id.media_controller_duration_tv);
        mPlayButton.setOnClickListener(this);
        mProgressBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onClick(View view) {
        // The button toggles between states, and the icon is set inside pauseDisplay and
        // startDisplay.
        if (isPlaying()) {
            pauseDisplay();
        } else {
            startDisplay();
        }
    }

    // 当播放时间发生变化时执行;
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // updateProgress calls setProgress with fromUser false, so skipping those calls keeps
        // programmatic updates from seeking back into the player. Only drags by the user seek.
        if (!fromUser || mPlayer == null) {
            return;
        }
        mPlayer.seekTo(progress);
        updateProgress();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Reports false when no display is bound, so a click then goes to startDisplay, which does
     * nothing without a player.
     */
    private boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    private void pauseDisplay() {
        // Stops the refresh loop before pausing, so the bar freezes at the paused position.
        removeCallbacks(mTimeRunnable);
        if (mPlayer != null) {
            mPlayer.pause();
            mPlayButton.setImageResource(R.drawable.media_play_arrow);
        }
    }

    /**
     * Passing null only unbinds the current display and leaves the controller empty. The listeners
     * set here replace any the new VideoView held before.
     */
    public void updateDisplay(VideoDisplayView display) {
        // 先停止当前显示页面
        stopDisplay();
        if (display != null) {
            mDisplay = display;
            mPlayer = mDisplay.getVideoPlayer();
            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnErrorListener(this);
            mPlayer.setOnInfoListener(this);
            mPlayer.setOnPreparedListener(this);
            // resetDisplay reads the duration from mDisplay, so it must run after mDisplay is
            // assigned.
            resetDisplay();
            updateTime(0);
        }
    }

    // 更新显示流;
    private void resetDisplay() {
        // Uses the same duration value for the label and for the seek bar's max, so progress
        // positions from getCurrentPosition share that scale.
        mDurationView.setText(TimeUtils.format(mDisplay.getVideoDuration()));
        mPlayButton.setImageResource(R.drawable.media_play_arrow);
        mProgressBar.setMax(Long.valueOf(mDisplay.getVideoDuration()).intValue());
        mProgressBar.setProgress(0);
    }

    // 在详情中设置状态；
    public void setDisplay() {
        if (mDisplay != null) {
            mDisplay.onStartPlay();
        }
    }

    /**
     * Removing before posting keeps exactly one refresh chain running. Without it, repeated starts
     * would stack runnables and refresh more often.
     */
    public void startDisplay() {
        if (mPlayer != null) {
            mPlayButton.setImageResource(R.drawable.media_playing_arrow);
            mPlayer.start();
            removeCallbacks(mTimeRunnable);
            post(mTimeRunnable);
        }
    }

    /**
     * Pauses without seeking, then tells the display to show its cover again. Both references are
     * cleared, so a later start does nothing until updateDisplay binds another display.
     */
    public void stopDisplay() {
        removeCallbacks(mTimeRunnable);
        if (mPlayer != null) {
            mPlayer.pause();
            mPlayer = null;
        }
        if (mDisplay != null) {
            mDisplay.onStopPlay();
            mDisplay = null;
        }
    }

    private void updateTime(int position) {
        mTimeView.setText(TimeUtils.format(position));
    }

    /**
     * Returns 0 when unbound, so mTimeRunnable then sees not-playing and stops rescheduling.
     */
    private int updateProgress() {
        if (mPlayer == null) {
            return 0;
        }
        int position = mPlayer.getCurrentPosition();
        if (mProgressBar != null) {
            mProgressBar.setProgress(position);
            int percent = mPlayer.getBufferPercentage();
            // Buffer percentage 0..100 is scaled to the bar's max, so it matches the progress range
            // in milliseconds; e.g. 50 percent gives half the max.
            mProgressBar.setSecondaryProgress((int) ((long) percent * mProgressBar.getMax() / 100));
        }
        updateTime(position);
        return position;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        removeCallbacks(mTimeRunnable);
        if (mPlayer != null) {
            mPlayer.seekTo(0);
            resetDisplay();
            updateTime(0);
        }
        // 停止更新显示状态；
        if (mDisplay != null) {
            mDisplay.onStopPlay();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        removeCallbacks(mTimeRunnable);
        if (mPlayer != null) {
            mPlayer.seekTo(0);
            resetDisplay();
            updateTime(0);
        }
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                if (mDisplay != null) {
                    mDisplay.startBuffering();
                }
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                if (mDisplay != null) {
                    mDisplay.stopBuffering();
                }
                break;
        }
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        removeCallbacks(mTimeRunnable);
        post(mTimeRunnable);
        if (mDisplay != null) {
            mDisplay.onVideoPrepared();
        }
    }
}
