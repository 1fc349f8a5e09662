/*
 * Transient banner shown in its own floating window, pinned to the top of the screen and 28dp
 * narrower than the screen width. show() posts mFinishRunnable on mHandler to dismiss the banner
 * after 3000 ms, and dismiss() removes it; together they keep at most one auto-dismiss pending. A
 * tap anywhere on the root view passes the Intent stored by setIntent to the listener, and that
 * Intent is null if setIntent was never called. The setters change the views directly, so they
 * work both before and while the banner is shown.
 */
package com.zennono.hula.core.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.R;
import com.zennono.hula.core.utils.ScreenUtils;

public class NotificationWindow extends Dialog implements View.OnClickListener {

    private View mRootView;

    private ImageView mIconView;

    private TextView mTitleView;
    private TextView mContentView;
    private TextView mClaimBtn;

    /**
     * Bound to this instance once. The same object is posted and removed, which is what lets
     * removeCallbacks find it.
     */
    private Runnable mFinishRunnable = this::dismiss;

    /**
     * Created with the no-argument constructor, so it binds to the Looper of the thread that
     * constructs the window, and that thread must have one.
     */
    private Handler mHandler = new Handler();

    private Intent mIntent;

    public interface OnNotificationClickListener {
        void onNotificationClick(Intent intent);
    }

    private OnNotificationClickListener mListener;

    public NotificationWindow(@NonNull Context context) {
        super(context, R.style.FloatingDialog);

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams wlp = window.getAttributes();

            wlp.type = WindowManager.LayoutParams.TYPE_PHONE;
            // FLAG_NOT_FOCUSABLE keeps input focus in the window underneath. FLAG_NOT_TOUCH_MODAL
            // lets touches outside the banner reach the windows below it.
            wlp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            wlp.gravity = Gravity.TOP;

            wlp.width = ScreenUtils.getScreenWidth(context) - ScreenUtils.dipToPx(context, 28);
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;

            window.setAttributes(wlp);
        }

        // Inflated without a parent and kept as a field so the views can be looked up, and so it
        // can serve as the tap target for the whole banner.
        mRootView = LayoutInflater.from(context).inflate(R.layout.window_notification_layout, null);
        setContentView(mRootView);

        mIconView = mRootView.findViewById(R.id.notification_icon_iv);
        mTitleView = mRootView.findViewById(R.id.notification_title_tv);
        mContentView = mRootView.findViewById(R.id.notification_content_tv);
        mClaimBtn = mRootView.findViewById(R.id.notification_claim_btn);

        mRootView.setOnClickListener(this);
    }

    @Override
    public void show() {
        super.show();
        // Clearing first restarts the 3000 ms countdown when show() is called on a banner that is
        // already visible, instead of leaving an earlier, sooner dismissal pending.
        mHandler.removeCallbacks(mFinishRunnable);
        mHandler.postDelayed(mFinishRunnable, 3000);
    }

    public NotificationWindow setIcon(int resId) {
        mIconView.setImageResource(resId);
        return this;
    }

    public NotificationWindow setIcon(Drawable drawable) {
        mIconView.setImageDrawable(drawable);
        return this;
    }

    public NotificationWindow setTitleText(int resId) {
        mTitleView.setText(resId);
        return this;
    }

    public NotificationWindow setTitleText(CharSequence titleText) {
        mTitleView.setText(titleText);
        return this;
    }

    public NotificationWindow setContent(int resId) {
        mContentView.setText(resId);
        return this;
    }

    public NotificationWindow setContent(CharSequence content) {
        mContentView.setText(content);
        return this;
    }

    /**
     * Passing 0 hides the button and leaves its text, since 0 is not a valid resource id.
     */
    public NotificationWindow setButton(int resId) {
        if (resId == 0) {
            mClaimBtn.setVisibility(View.GONE);
        } else {
            mClaimBtn.setVisibility(View.VISIBLE);
            mClaimBtn.setText(resId);
        }
        return this;
    }

    /**
     * Null or empty text hides the button; any other text shows it. The text is assigned in both
     * cases.
     */
    public NotificationWindow setButton(CharSequence claimText) {
        if (claimText == null || claimText.length() == 0) {
            mClaimBtn.setVisibility(View.GONE);
        } else {
            mClaimBtn.setVisibility(View.VISIBLE);
        }

        mClaimBtn.setText(claimText);
        return this;
    }

    public void setIntent(Intent intent) {
        mIntent = intent;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Removing the callback leaves nothing pending on the handler after a manual dismiss.
        mHandler.removeCallbacks(mFinishRunnable);
    }

    public void setListener(OnNotificationClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // The Intent is handed over exactly as stored and is not started here.
        if (mListener != null) {
            mListener.onNotificationClick(mIntent);
        }
    }
}
