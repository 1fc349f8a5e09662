/*
 * A bottom-anchored, full-width dialog with two menu items. Tapping either item reports a numeric
 * type to the optional listener and then dismisses the dialog.
 */
package com.zennono.hula.call2.widgets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zennono.hula.call.R;

public class CallMenuDialog extends AppCompatDialog implements View.OnClickListener {

    public interface OnMenuSelectedListener {

        void onMenuItemSelected(int type);
    }

    /**
     * May be null. A tap still dismisses the dialog but reports nothing.
     */
    private OnMenuSelectedListener mListener;

    public CallMenuDialog(@NonNull Context context) {
        super(context, R.style.BottomDialog);
        setContentView(R.layout.dialog_call_menu_layout);
        findViewById(R.id.call_menu_item_video_view).setOnClickListener(this);
        findViewById(R.id.call_menu_item_audio_view).setOnClickListener(this);
        setWindowGravity();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.call_menu_item_video_view) {
            if (mListener != null) {
                // The video item reports 1 and the audio item reports 2; taps on other views are
                // ignored.
                mListener.onMenuItemSelected(1);
            }
            dismiss();
        } else if (id == R.id.call_menu_item_audio_view) {
            if (mListener != null) {
                mListener.onMenuItemSelected(2);
            }
            dismiss();
        }
    }

    private void setWindowGravity() {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // The content stretches across the screen and the window sits at the bottom edge.
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
            window.setGravity(Gravity.BOTTOM);
        }
    }

    public void setListener(OnMenuSelectedListener listener) {
        this.mListener = listener;
    }

}
