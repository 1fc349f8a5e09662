package com.zennono.hula.core.ui.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A floating window drawn as a view over a screen's content. Its layout's root is the subclass;
 * the window is moved onto each screen that App attaches it to.
 */
public class GlobalWindow extends FrameLayout implements IFloatingWindow {

    public GlobalWindow(Context context) {
        super(context);
    }

    public GlobalWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GlobalWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public GlobalWindow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Inflates the layout against the screen's content frame, so the root gets that frame's layout
     * params (margins) before onFinishInflate. Returns null when the root is not a GlobalWindow.
     */
    public static GlobalWindow create(Activity activity, int layoutResId) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Not attached here; attachWindow adds the view.
        View view = LayoutInflater.from(activity).inflate(layoutResId, content, false);
        // A layout whose root is another view type is dropped.
        return view instanceof GlobalWindow ? (GlobalWindow) view : null;
    }

    public void bindData(Intent intent) {
    }

    @Override
    public void updateView(Context context) {
    }

    @Override
    public void attachWindow(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Already on this screen: the window is not added again, only refreshed. Otherwise it
        // leaves its old parent first, since a view that has a parent can't be added elsewhere.
        if (getParent() != content) {
            closeWindow();
            content.addView(this);
        }
        // Runs on every attach, even when the window has not moved.
        updateView(activity);
    }

    @Override
    public void detachWindow(Activity activity) {
        // A window that has already moved to another screen is left there.
        if (getParent() == activity.findViewById(android.R.id.content)) {
            closeWindow();
        }
    }

    @Override
    public void closeWindow() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }
}
