/*
 * Overlay panel for hold-to-talk audio recording, driven by touches on an external record button
 * attached through bind. A press while not recording is reported to the adapter as
 * onRecordBtnActionDown. show then marks the session as recording, computes cancel bounds from the
 * button's position and schedules a 10-second count-down to begin 51 seconds later. Finger moves
 * switch between a cancel prompt and the volume display and report the cancel flag to the adapter,
 * release or cancel is reported as onRecordBtnActionUp, and hide(cancel, tooShort) ends the
 * session. The delayed hide and the count-down start are Runnables posted on this view, which show
 * and hide(cancel, tooShort) both clear first.
 */
package com.zennono.hula.message.chat2.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennono.hula.core.simple.SecondTimer;
import com.zennono.hula.core.simple.SimpleTimerListener;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.message.R;
import com.zennono.hula.message.chat2.IChatRoomView;
import com.zennono.hula.message.chat2.IChatRoomViewAdapter;

public class ChatAudioRecordView extends LinearLayout implements View.OnTouchListener, IChatRoomView {

    /**
     * Milliseconds that the too-short tip stays visible before the panel hides.
     */
    private static final int DELAY_HIDE_TIME = 1000;

    /**
     * Milliseconds after show before the 10-second count-down starts, so the count-down reaches
     * zero about 61 seconds after show.
     */
    private static final int RECORD_TIP_TIME = 51000;

    private TextView mRecordButton;

    private View mVolumeView;

    private ImageView mTipImageView;

    private TextView mTipTextView;

    private ImageView mVolumeImageView;

    private TextView mTimeTextView;

    /**
     * True from show until the session is torn down; while true, a new press is ignored, and moves
     * and releases are handled.
     */
    private boolean mRecording;

    private IChatRoomViewAdapter mAdapter;

    /**
     * Cancel bounds set in show: a move left of mMoveMinX, right of mMoveMaxX or above mMoveY
     * switches to the cancel prompt.
     */
    private float mMoveMinX = 0;

    private float mMoveMaxX = 0;

    private float mMoveY = 0;

    /**
     * Last volume level drawn; it starts at 0, so the first updateAudioVolume call always sets an
     * image.
     */
    private int mAudioVolume;

    private SecondTimer mCountDownTimer;

    /**
     * True once the count-down has started; it makes onActionMove show the time text instead of
     * the tip.
     */
    private boolean mTiming;

    public ChatAudioRecordView(Context context) {
        super(context);
    }

    public ChatAudioRecordView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatAudioRecordView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ChatAudioRecordView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setAdapter(IChatRoomViewAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
        mRecording = true;
        mTiming = false;
        // Example: a button at x 100, y 1500 with width 300 on a density-2 screen gives bounds 100
        // to 400 and a cancel line at 1500 minus 80, that is 1420.
        int[] location = new int[2];
        mRecordButton.getLocationInWindow(location);
        mMoveMinX = location[0];
        mMoveMaxX = mMoveMinX + mRecordButton.getWidth();
        mMoveY = location[1] - ScreenUtils.dipToPx(getContext(), 40);
        mRecordButton.setText(R.string.audio_stop_record);
        mRecordButton.setBackgroundResource(R.drawable.record_btn_back_pressed);
        mTipTextView.setText(R.string.audio_move_cancel);
        mTipTextView.setVisibility(VISIBLE);
        mTipImageView.setVisibility(GONE);
        mTimeTextView.setVisibility(GONE);
        mVolumeView.setVisibility(VISIBLE);
        // Drops any pending delayed hide or count-down start from an earlier session, so it cannot
        // fire during this one.
        removeAllCallbacks();
        postDelayed(mCountDownRunnable, RECORD_TIP_TIME);
        // Resets the image to level 1; if the cached level is already 1, the image is left as it
        // was.
        updateAudioVolume(1);
    }

    @Override
    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public boolean onKeyBack() {
        return true;
    }

    /**
     * Only hides the panel; mRecording and the posted callbacks are not reset here.
     */
    @Override
    public void onStop() {
        setVisibility(GONE);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void bind(TextView button) {
        // A null button is ignored and any previously bound button stays in place; show and
        // hide(cancel, tooShort) both need a bound button.
        if (button != null) {
            mRecordButton = button;
            mRecordButton.setOnTouchListener(this);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mVolumeView = findViewById(R.id.chat_audio_recorder_volume_view);
        mVolumeImageView = findViewById(R.id.chat_audio_recorder_volume_iv);
        mTipImageView = findViewById(R.id.chat_audio_recorder_tip_iv);
        mTipTextView = findViewById(R.id.chat_audio_recorder_tip_tv);
        mTimeTextView = findViewById(R.id.chat_audio_recorder_time_tv);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a press while not recording is reported, so a press during the delayed
                // too-short hide is ignored.
                if (!mRecording) {
                    mAdapter.onRecordBtnActionDown();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mRecording) {
                    onActionMove(event.getRawX(), event.getRawY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mRecording) {
                    mAdapter.onRecordBtnActionUp();
                }
                break;
            default:
                break;
        }
        // Consuming every event, DOWN included, keeps the rest of the gesture coming to this
        // listener.
        return true;
    }

    private Runnable mCountDownRunnable = () -> {
        // Stops a timer that is still running before it starts a fresh one, so this runnable does
        // not leave two count-downs going.
        stopCountDownTimer();
        startCountDownTimer();
    };

    private Runnable mDelayRunnable = () -> {
        // Runs after the too-short tip has been shown; mRecording stays true until here, which
        // blocks a new press during that second.
        mRecording = false;
        hide();
    };

    /**
     * 根据是否是取消操作, 隐藏面板
     * </p>
     * 取消操作, 直接隐藏面板
     * 未取消操作, 录制的时长太短, 不允许发送, 同样需要隐藏面板
     */
    public void hide(boolean cancel, boolean tooShort) {
        mTiming = false;
        removeAllCallbacks();
        mRecordButton.setText(R.string.audio_start_record);
        mRecordButton.setBackgroundResource(R.drawable.record_btn_back_normal);
        // Only a recording that was not cancelled but is too short shows the tip and waits
        // DELAY_HIDE_TIME; a cancel or a long-enough recording hides at once.
        if (!cancel && tooShort) {
            mTimeTextView.setVisibility(GONE);
            mTipTextView.setVisibility(VISIBLE);
            mTipTextView.setText(R.string.record_time_short);
            mTipTextView.setBackgroundResource(R.color.transparent);
            mTipImageView.setImageResource(R.drawable.icon_em_record);
            mTipImageView.setVisibility(VISIBLE);
            mVolumeView.setVisibility(GONE);
            postDelayed(mDelayRunnable, DELAY_HIDE_TIME);
        } else {
            mRecording = false;
            hide();
        }
    }

    /**
     * 当手指在录音按钮上移动的时候, 改变界面的显示, 提示用户松开手取消录音发送
     */
    private void onActionMove(float x, float y) {
        // Leaving the horizontal span of the button or moving above the cancel line counts as a
        // cancel; every move reports the current flag to the adapter.
        if (x < mMoveMinX || x > mMoveMaxX || y < mMoveY) {
            mTipTextView.setText(R.string.audio_cancel_send);
            mTipTextView.setBackgroundResource(R.color.colorTheme);
            mTipTextView.setVisibility(VISIBLE);
            mTimeTextView.setVisibility(GONE);
            mVolumeView.setVisibility(GONE);
            mTipImageView.setImageResource(R.drawable.icon_chat_cancel_record);
            mTipImageView.setVisibility(VISIBLE);
            mAdapter.setRecordAudioCanceled(true);
        } else {
            mTipTextView.setText(R.string.audio_move_cancel);
            mTipTextView.setBackgroundResource(R.color.transparent);
            // While the count-down runs, the time text takes the place of the tip.
            if (mTiming) {
                mTipTextView.setVisibility(GONE);
                mTimeTextView.setVisibility(VISIBLE);
            } else {
                mTipTextView.setVisibility(VISIBLE);
                mTimeTextView.setVisibility(GONE);
            }
            mVolumeView.setVisibility(VISIBLE);
            mTipImageView.setVisibility(GONE);
            mAdapter.setRecordAudioCanceled(false);
        }
    }

    private void removeAllCallbacks() {
        removeCallbacks(mDelayRunnable);
        removeCallbacks(mCountDownRunnable);
    }

    /**
     * 根据音量, 显示不同的音量界面
     */
    public void updateAudioVolume(int volume) {
        // Repeated calls with the same level do nothing; levels outside 1 to 7 are stored but
        // leave the image unchanged.
        if (mAudioVolume != volume) {
            mAudioVolume = volume;
            switch (mAudioVolume) {
                case 1:
                    mVolumeImageView.setImageResource(R.drawable.sound_volume_1);
                    break;
                case 2:
                    mVolumeImageView.setImageResource(R.drawable.sound_volume_2);
                    break;
                case 3:
                    mVolumeImageView.setImageResource(R.drawable.sound_volume_3);
                    break;
                case 4:
                    mVolumeImageView.setImageResource(R.drawable.sound_volume_4);
                    break;
                case 5:
                    mVolumeImageView.setImageResource(R.drawable.sound_volume_5);
                    break;
                case 6:
                    mVolumeImageView.setImageResource(R.drawable.sound_volume_6);
                    break;
                case 7:
                    mVolumeImageView.setImageResource(R.drawable.sound_volume_7);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 10s倒计时
     */
    private void startCountDownTimer() {
        mTiming = true;
        // Runs for 10 seconds in 1-second steps; each callback updates the time text through
        // setCountDownTip.
        mCountDownTimer = SecondTimer.run(10, 1, new SimpleTimerListener() {
            @Override
            public void onTimerStart() {
                setCountDownTip(10);
            }

            @Override
            public void onTimerTick(long second) {
                setCountDownTip(second);
            }

            @Override
            public void onTimerFinish() {
                setCountDownTip(0);
            }
        });
    }

    /**
     * 停止计时器
     */
    private void stopCountDownTimer() {
        // Stops only a timer that is still running; a finished timer stays referenced until the
        // next start replaces it.
        if (mCountDownTimer != null && mCountDownTimer.isRunning()) {
            mCountDownTimer.stop();
            mCountDownTimer = null;
        }
    }

    /**
     * 设置计时器提示
     */
    private void setCountDownTip(long value) {
        // Shows one less than the given value and never goes below zero: start shows 9, a tick of
        // 4 shows 3, and finish shows 0.
        if (value > 0) {
            value = value - 1;
        } else {
            value = 0;
        }
        mTimeTextView.setText(StringUtils.format(R.string.record_count_down_tip, value));
    }
}
