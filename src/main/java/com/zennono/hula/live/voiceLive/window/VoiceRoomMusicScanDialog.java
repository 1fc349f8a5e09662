/*
 * A cancelable dialog with a spinning loading view and a cancel view. The back key cancels it, but
 * a tap outside does not. startLoading spins the view without end, and stopLoading or the cancel
 * view stops it.
 */
package com.zennono.hula.live.voiceLive.window;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.zennono.hula.live.R;

public class VoiceRoomMusicScanDialog extends AppCompatDialog implements View.OnClickListener {

    private View mLoadingView;

    public VoiceRoomMusicScanDialog(@NonNull Context context) {
        super(context, R.style.CommonDialog);
        setContentView(R.layout.dialog_voice_room_music_scan_layout);

        // 可取消，但点击外部不取消
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        mLoadingView = findViewById(R.id.voice_room_music_scan_loading_view);

        findViewById(R.id.voice_room_music_scan_cancel_view).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.voice_room_music_scan_cancel_view) {
            // The spin is stopped before cancel(), which runs any cancel listener and closes the
            // dialog.
            stopLoading();
            cancel();
        }
    }

    public void startLoading() {
        // Clears any running spin first, so repeated calls replace the animation instead of
        // stacking it.
        mLoadingView.clearAnimation();
        // Turns from 360 to 0 degrees around the view's center, which is counter-clockwise. The
        // linear interpolator and repeat count -1 give one steady turn every 1.2 seconds, with no
        // end.
        RotateAnimation animation = new RotateAnimation(360, 0,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1200);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(-1);
        mLoadingView.startAnimation(animation);
    }

    public void stopLoading() {
        mLoadingView.clearAnimation();
    }
}
