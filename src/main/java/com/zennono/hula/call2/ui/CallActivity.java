/*
 * Base screen for calls. On creation it maximizes the current call from CallManager and, for some
 * type and state pairs, cancels the call notification and hides the alert window. Its public
 * helpers drive a ringtone player, an animated dot progress text, a tip text that can hide itself,
 * and a status notification. finishActivity ends the screen and stops all of them first. The
 * progress and tip helpers act only on the views returned by getProgressView and getTipView.
 */
package com.zennono.hula.call2.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.zennono.hula.call.R;
import com.zennono.hula.call2.core.CallManager;
import com.zennono.hula.call2.core.ICall;
import com.zennono.hula.call2.widgets.CallAlertWindow;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.utils.ApolloUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.media.player.IMediaPlayer;
import com.zennono.hula.media.player.PlayerManager;
import com.zennono.hula.notification.NotifyManager;
import com.zennono.hula.notification.NotifyMessage;
import com.zennono.hula.rtc.RtcManager;

public class CallActivity extends BaseActivity {
    /**
     * Ring player, non-null only between startPlayAudio and stopPlayAudio; it is paused and
     * resumed with the activity.
     */
    private IMediaPlayer mAudioPlayer;
    private int mProgressNum;
    private Runnable mProgressRunnable = () -> {
        // Counts 0, 1, 2, 3 and wraps to 0, posting itself again every 500 ms while the view
        // exists. Starting from 0, the texts run ".", "..", "...", "" and then repeat.
        mProgressNum = mProgressNum >= 3 ? 0 : mProgressNum + 1;
        TextView progressView = this.getProgressView();
        if (progressView != null) {
            progressView.setText(this.getProgressPoint(mProgressNum));
            this.postProgress(progressView);
        }
    };

    public Runnable mTipRunnable = () -> {
        TextView tipView = this.getTipView();
        if (tipView != null) {
            tipView.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A call is maximized whenever one exists. Clearing the notification and the alert window
        // depends on the type and state pairs below, and any other type leaves both alone.
        ICall call = CallManager.getInstance().getCall();
        if (call != null) {
            call.onMaximize();
            switch (call.getType()) {
                case 1:
                    if (call.getState() == 4) {
                        this.cancelNotification();
                        CallAlertWindow.hideAlertWindow();
                    }
                    break;

                case 2:
                    if (call.getState() != 6) {
                        this.cancelNotification();
                        CallAlertWindow.hideAlertWindow();
                    }
                    break;

                case 3:
                    if (call.getState() == 2 || call.getState() == 4) {
                        this.cancelNotification();
                        CallAlertWindow.hideAlertWindow();
                    }
                    break;
            }
        }
    }

    public void onResume() {
        super.onResume();
        // Resume and pause act only on an existing player; they never create one.
        if (mAudioPlayer != null) {
            mAudioPlayer.startPlay();
        }
    }

    public void onPause() {
        super.onPause();
        if (mAudioPlayer != null) {
            mAudioPlayer.pausePlay();
        }
    }

    protected void onDestroy() {
        this.stopProgress();
        this.stopPlayAudio();
        ApolloUtils.stopVibrate();
        super.onDestroy();
    }

    public void startPlayAudio() {
        // Guarded so that repeated calls keep one player, and a ring already playing is not
        // restarted.
        if (mAudioPlayer == null) {
            mAudioPlayer = PlayerManager.createRing(this, R.raw.sound_phonering);
            mAudioPlayer.startPlay();
        }
    }

    public void stopPlayAudio() {
        if (mAudioPlayer != null) {
            mAudioPlayer.stopPlay();
            // Cleared so that the next startPlayAudio creates a new player.
            mAudioPlayer = null;
        }
    }

    public void startProgress() {
        mProgressNum = 0;
        TextView progressView = this.getProgressView();
        if (progressView != null) {
            // Removing before posting keeps only one animation loop running when startProgress is
            // called again.
            progressView.removeCallbacks(this.mProgressRunnable);
            progressView.post(this.mProgressRunnable);
        }
    }

    private void postProgress(TextView view) {
        view.removeCallbacks(this.mProgressRunnable);
        view.postDelayed(this.mProgressRunnable, 500);
    }

    public void stopProgress() {
        mProgressNum = 0;
        TextView progressView = this.getProgressView();
        if (progressView != null) {
            progressView.setText("");
            progressView.removeCallbacks(this.mProgressRunnable);
        }
    }

    public void showTipText(int resId, boolean isBusy) {
        this.showTipText(this.getString(resId), isBusy);
    }

    public void hideTipText() {
        this.showTipText("", false);
    }

    public void showTipText(String tip, boolean isBusy) {
        TextView tipView = this.getTipView();
        if (tipView == null || StringUtils.isEmpty(tip)) {
            return;
        }
        tipView.setVisibility(View.VISIBLE);
        tipView.setText(tip);
        // A busy tip hides itself after 5 seconds. A non-busy tip cancels any pending hide, so it
        // stays shown.
        if (isBusy) {
            this.startTipRunnable();
        } else {
            this.stopTipRunnable();
        }
    }

    private void startTipRunnable() {
        TextView tipView = this.getTipView();
        if (tipView == null) {
            return;
        }
        tipView.removeCallbacks(this.mTipRunnable);
        tipView.postDelayed(this.mTipRunnable, 5 * 1000);
    }

    private void stopTipRunnable() {
        TextView tipView = this.getTipView();
        if (tipView == null) {
            return;
        }
        tipView.removeCallbacks(this.mTipRunnable);
    }

    public void delayFinish() {
        // Finishing waits 1200 ms on a Handler bound to the calling thread's looper, so this must
        // be called from a thread with a looper, such as the main thread.
        new Handler().postDelayed(this::finishActivity, 1200);
    }

    public void postFinish() {
        // Finishing is deferred to a later message on the same looper instead of happening inside
        // the current call.
        new Handler().post(this::finishActivity);
    }

    public void stopAnything() {
        this.stopProgress();
        this.stopPlayAudio();
        ApolloUtils.stopVibrate();
        RtcManager.stopPreview();
    }

    public void finishActivity() {
        // Progress, ring, vibration and RTC preview are all stopped before the screen finishes, so
        // none of them outlives it.
        this.stopAnything();
        this.silentlyFinish();
    }

    public void notifyNotification(int type, int uid) {
        NotifyMessage nm = new NotifyMessage();
        // The fixed id "888" is shared with cancelNotification, so cancelNotification removes the
        // notification made here.
        nm.setId("888");
        nm.setChannel(NotifyManager.CHANNEL_SYSTEM_MESSAGE);
        nm.setTitle(this.getNotificationTitle(type, uid));
        nm.setBody(this.getNotificationText(type));
        nm.setLevel(1);
        nm.setNotifyType("NONE");
        NotifyManager.getInstance(this).createNotification(this, this.getNotificationAction(type), nm);
    }

    public void cancelNotification() {
        int notifyId = StringUtils.parseInt("888");
        NotifyManager.getInstance(this).cancelNotification(notifyId);
    }

    private String getNotificationTitle(int type, int uid) {
        // Type 3 gets the group title. Other types use the user's name, or the app label when the
        // name is empty.
        if (type == 3) {
            return this.getString(R.string.call_group_notification_title);
        }
        String title = Users.getName(uid);
        return StringUtils.isEmpty(title) ? this.getString(R.string.hula_label) : title;
    }

    private String getNotificationText(int type) {
        // Unknown types give an empty body.
        String text = "";
        switch (type) {
            case 1:
                text = this.getString(R.string.call_video_notification_text);
                break;

            case 2:
                text = this.getString(R.string.call_audio_notification_text);
                break;

            case 3:
                text = this.getString(R.string.call_group_notification_text);
                break;
        }
        return text;
    }

    private Intent getNotificationAction(int type) {
        // The intent uses the group call action for type 3 and the single call action for every
        // other type.
        if (type == 3) {
            return Navigation.getIntent("com.zennono.hula.action.GroupCallActivity");
        }
        return Navigation.getIntent("com.zennono.hula.action.SingleCallActivity");
    }

    protected String getProgressPoint(int number) {
        // 0 and any number above 3 give an empty string, so the cycle includes a blank step.
        String point = "";
        switch (number) {
            case 1:
                point = ".";
                break;

            case 2:
                point = "..";
                break;

            case 3:
                point = "...";
                break;
        }
        return point;
    }

    /**
     * Returns null here, which makes every progress method do nothing unless a subclass overrides
     * it to return its view. getTipView works the same way for the tip helpers.
     */
    public TextView getProgressView() {
        return null;
    }

    public TextView getTipView() {
        return null;
    }
}
