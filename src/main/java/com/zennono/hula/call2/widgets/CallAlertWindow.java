/*
 * Shows the current call as a small floating window drawn over other apps. It is kept as one
 * shared dialog built on the application context. Static entry points check the overlay
 * permission, or ask the top activity to open the overlay settings, then create the window and
 * refresh it from CallManager's current call. updateState switches between a text label and an
 * RtcManager video surface by call state and type, and updateTime fills the label with the call
 * time. Touches drag the window inside a rectangle computed in updateParams, release slides it to
 * the left or right edge, and a click opens the call's activity.
 */
package com.zennono.hula.call2.widgets;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zennono.hula.call.R;
import com.zennono.hula.call2.core.CallManager;
import com.zennono.hula.call2.core.ICall;
import com.zennono.hula.core.App;
import com.zennono.hula.core.tools.Permissions;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.TimeUtils;
import com.zennono.hula.rtc.RtcManager;

public class CallAlertWindow extends Dialog implements View.OnClickListener {

    /**
     * The one shared instance. getWindow creates it lazily, and showAlertWindow resets it to null
     * when showing fails, so the next show builds a fresh window.
     */
    private static CallAlertWindow sWindow;

    /**
     * The x the window would have if centred horizontally. getMoveTarget compares params.x with it
     * to decide which edge to snap to.
     */
    private int mBisector;
    /**
     * Bounds for the window's top-left corner: left and right are the two snap x positions, and
     * top and bottom clamp y while dragging.
     */
    private Rect mRect;
    /**
     * Set once a drag step passes the 2px threshold. While it is true, dispatchTouchEvent consumes
     * events so the gesture is not delivered to the views as a click.
     */
    private boolean mMove;
    /**
     * Last raw screen touch point, used to work out the delta of each move.
     */
    private Point mPoint;
    private View mContentView;
    private TextView mTextView;
    private Window mWindow;
    private FrameLayout mRootView;
    private SurfaceView mSurfaceView;
    private WindowManager.LayoutParams mParams;
    private ValueAnimator mAnimator;

    /**
     * The application context keeps the singleton from holding an activity. A dialog on a
     * non-activity context needs an overlay window type, which updateParams sets through
     * getParamsType.
     */
    public static CallAlertWindow getWindow(Context context) {
        if (sWindow == null) {
            sWindow = new CallAlertWindow(context.getApplicationContext());
        }
        return sWindow;
    }

    private CallAlertWindow(@NonNull Context context) {
        super(context, R.style.FloatingDialog);
        // Runs before setContentView because it only changes window attributes and the drag
        // bounds.
        updateParams();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_floating_call_layout);
        mContentView = findViewById(R.id.floating_call_content_view);
        mTextView = findViewById(R.id.floating_call_text_tv);
        mRootView = (FrameLayout) mContentView.getParent();
        mContentView.setOnClickListener(this);
    }

    private void updateParams() {
        mRect = new Rect();
        mPoint = new Point();
        mWindow = getWindow();
        if (mWindow != null) {
            // Example on a 1080px wide screen: the window is 216x324, mBisector is (1080-216)/2 =
            // 432, and the right snap x is 1080-216-gap.
            int gap = ScreenUtils.dipToPx(getContext(), 8.0F);
            int width = getWindowWidth();
            int height = getWindowHeight();
            int sH = ScreenUtils.getStatusBarHeight(getContext());
            mBisector = (ScreenUtils.getScreenWidth(getContext()) - width) / 2;
            mRect.left = gap;
            mRect.right = ScreenUtils.getScreenWidth(getContext()) - width - gap;
            mRect.top = sH + gap;
            mRect.bottom = ScreenUtils.getScreenHeight(getContext()) - gap - sH;

            mParams = mWindow.getAttributes();
            mParams.type = getParamsType();
            // Not touch-modal lets touches outside the window reach the apps beneath it. Not
            // focusable leaves key input and focus with them.
            mParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            mParams.gravity = Gravity.TOP | Gravity.START;
            // The window first appears at the top-right corner of the allowed area.
            mParams.x = mRect.right;
            mParams.y = mRect.top;

            mParams.width = width;
            mParams.height = height;

            mWindow.setAttributes(mParams);
        }
    }

    private void updateTime() {
        ICall call = CallManager.getInstance().getCall();
        if (call != null && mTextView != null) {
            // Only states 4 and 6 show the running call time; any other state clears the label.
            if (call.getState() == 4 || call.getState() == 6) {
                mTextView.setText(TimeUtils.format(call.getCallTime()));
            } else {
                mTextView.setText("");
            }
        }
    }

    private void updateState() {
        ICall call = CallManager.getInstance().getCall();
        if (call != null) {
            // States 1, 2, 3 and 5 show the label with waiting text and no video. State 4 with
            // type 1 replaces the label with a remote video surface, and state 4 with another type
            // shows the label. Any other state leaves the view as it is.
            switch (call.getState()) {
                case 1:
                case 2:
                case 3:
                case 5:
                    mContentView.setVisibility(View.VISIBLE);
                    mTextView.setText(R.string.call_wating_for_answer);
                    removeRenderView();
                    break;
                case 4:
                    if (call.getType() == 1) {
                        mContentView.setVisibility(View.GONE);
                        // The old surface is removed first so the root holds at most one render
                        // view; addRenderView then gets a new one from RtcManager.
                        removeRenderView();
                        addRenderView();
                        setupVideoView();
                    } else {
                        removeRenderView();
                        mContentView.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }

    private void removeRenderView() {
        if (mSurfaceView != null) {
            mRootView.removeView(mSurfaceView);
            mSurfaceView = null;
        }
    }

    private void addRenderView() {
        mSurfaceView = RtcManager.getRenderView();
        mSurfaceView.setId(R.id.call_window_render_view);
        // Both z-order flags are false, so the surface stays in the default layer behind the
        // window rather than above it or above other media surfaces.
        mSurfaceView.setZOrderOnTop(false);
        mSurfaceView.setZOrderMediaOverlay(false);
        mRootView.addView(mSurfaceView);
        // A click on the video surface opens the call activity, just as a click on the label
        // content does.
        mSurfaceView.setOnClickListener(this);
    }

    private void setupVideoView() {
        ICall call = CallManager.getInstance().getCall();
        if (call != null) {
            // The local video is unbound before the call target's remote stream is bound to this
            // surface.
            RtcManager.unBindLocalVideo();
            RtcManager.bindRemoteVideo(mSurfaceView, call.getTarget());
        }
    }

    /**
     * Picks the overlay window type by platform level: Android O and later take
     * TYPE_APPLICATION_OVERLAY, older versions take the phone or system alert types.
     */
    private int getParamsType() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return WindowManager.LayoutParams.TYPE_PHONE;
        }
        return WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
    }

    private int getWindowWidth() {
        return ScreenUtils.getScreenWidth(getContext()) / 5;
    }

    private int getWindowHeight() {
        // Gives a 2:3 portrait window. Integer division truncates before the multiply: a width of
        // 217 gives 108*3 = 324.
        return ScreenUtils.getScreenWidth(getContext()) / 5 / 2 * 3;
    }

    @Override
    public void onClick(View v) {
        ICall call = CallManager.getInstance().getCall();
        if (call != null) {
            // Opens the call's activity from the application context the dialog was built with.
            call.startActivity(getContext());
        }
    }

    @Override
    public void hide() {
        removeRenderView();
        super.hide();
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
        // DOWN resets the drag flag, stops any snap in progress and records the point. MOVE drags
        // the window and updates the point. UP clears the point and starts a new snap.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mMove = false;
                stopAnimator();
                mPoint.set((int) ev.getRawX(), (int) ev.getRawY());
                break;
            case MotionEvent.ACTION_MOVE:
                moveWindow(ev);
                mPoint.set((int) ev.getRawX(), (int) ev.getRawY());
                break;
            case MotionEvent.ACTION_UP:
                mPoint.set(0, 0);
                stopAnimator();
                startAnimator();
                break;
        }
        // After a drag the event is consumed here, so lifting the finger does not fire onClick.
        // Otherwise normal dispatch delivers taps to the views.
        return mMove || super.dispatchTouchEvent(ev);
    }

    private void moveWindow(MotionEvent ev) {
        int deltaX = (int) (ev.getRawX() - mPoint.x);
        int deltaY = (int) (ev.getRawY() - mPoint.y);
        // The caller overwrites mPoint after every move, so deltas of 2px or less are dropped
        // rather than added up.
        if (Math.abs(deltaX) > 2 || Math.abs(deltaY) > 2) {
            mMove = true;
            if (mParams != null && mWindow != null) {
                // Only y is clamped during the drag. x may leave the bounds and is brought back by
                // the snap animation on release.
                mParams.x += deltaX;
                mParams.y += deltaY;
                if (mParams.y < mRect.top) {
                    mParams.y = mRect.top;
                } else if (mParams.y > mRect.bottom) {
                    mParams.y = mRect.bottom;
                }
                mWindow.setAttributes(mParams);
            }
        }
    }

    private void startAnimator() {
        int target = getMoveTarget();
        if (target != 0) {
            // A 200ms animation from the current x to the edge. Each frame writes the new x into
            // the shared params and reapplies them to the window.
            mAnimator = ValueAnimator.ofInt(mParams.x, target).setDuration(200);
            mAnimator.addUpdateListener(animation -> {
                if (mWindow != null && mParams != null) {
                    mParams.x = (int)animation.getAnimatedValue();
                    mWindow.setAttributes(mParams);
                }
            });
            mAnimator.start();
        }
    }

    private void stopAnimator() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }

    // Snaps the window to the nearer horizontal edge; 0 means it is already there.
    private int getMoveTarget() {
        // Example with mBisector 432: x = 300 snaps to mRect.left, x = 500 snaps to mRect.right,
        // and x equal to either edge returns 0, so no animation runs.
        if (mParams != null) {
            if (mParams.x < mBisector) {
                if (mParams.x != mRect.left) {
                    return mRect.left;
                }
            } else {
                if (mParams.x != mRect.right) {
                    return mRect.right;
                }
            }
        }
        return 0;
    }

    /**
     * Without permission this only prompts the user and never shows the window; a later call, for
     * example to checkAlertWindow, shows it once permission exists.
     */
    public static void startAlertWindow(Context context) {
        if (canAlertWindow(context)) {
            showAlertWindow(context);
        } else {
            requestPermission();
        }
    }

    private static void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // The prompt appears only if a top activity is available. Any exception here is
                // printed and swallowed.
                BaseActivity activity = App.getTopActivity(1);
                if (activity != null) {
                    activity.showTipDialog(activity.getString(R.string.call_system_alert_permission_title),
                            activity.getString(R.string.call_system_alert_permission_content),
                            activity.getString(R.string.call_system_alert_permission_btn), () -> {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                                // The package: URI opens the overlay settings page for this app.
                                // NEW_TASK is added because the intent is started from inside a
                                // dialog callback.
                                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.startActivity(intent);
                            });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void showAlertWindow(Context context) {
        try {
            // A failure while creating, updating or showing the window discards the instance so
            // the next attempt starts from scratch.
            getWindow(context);
            sWindow.updateState();
            sWindow.show();
        } catch (Exception e) {
            sWindow = null;
        }
    }

    /**
     * Shows the window only when permission already exists and never prompts the user.
     */
    public static void checkAlertWindow(Context context) {
        if (canAlertWindow(context)) {
            showAlertWindow(context);
        }
    }

    /**
     * Refreshes state and then time. Both refresh calls do nothing before the window has been
     * created.
     */
    public static void updateAlertWindow() {
        try {
            if (sWindow != null) {
                sWindow.updateState();
                sWindow.updateTime();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void updateAlertTime() {
        try {
            if (sWindow != null) {
                sWindow.updateTime();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void hideAlertWindow() {
        try {
            if (sWindow != null) {
                sWindow.hide();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void dismissAlertWindow() {
        try {
            if (sWindow != null) {
                sWindow.hide();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On Android M and later, overlay permission is a runtime setting checked with
     * Settings.canDrawOverlays. Older versions check the declared permission through
     * Permissions.have.
     */
    private static boolean canAlertWindow(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        } else {
            return Permissions.have(context, Manifest.permission.SYSTEM_ALERT_WINDOW);
        }
    }

}
