package com.zennono.hula.live.voiceLive.window;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zennono.hula.live.R;

/**
 * Base of the room's windows: a full-width sheet along the bottom of the room screen holding the
 * given layout, whose views the subclasses look up with findView.
 */
public class VoiceRoomWindow extends AppCompatDialog {

    public VoiceRoomWindow(@NonNull Context context, @LayoutRes int layoutId) {
        super(context, R.style.CommonDialog);
        setContentView(layoutId);

        // getWindow can be null, and then the dialog keeps the style's layout. Size and gravity
        // are set after setContentView.
        Window window = getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.BottomMenuAnim);
        }
    }

    /**
     * T is not checked here. A wrong target type fails with ClassCastException where the result is
     * assigned.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }
}
