package com.zennono.hula.core.ui.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zennono.hula.core.App;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.R;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.widgets.ActionbarView;
import com.zennono.hula.core.ui.widgets.MessageDialog;

/**
 * Base of the app's screens. Each one is kept in App's activity list from onCreate to onDestroy,
 * has the floating window attached while it is in front, and puts its layout under an action bar
 * that stays hidden until initActionBar is called.
 */
public class BaseActivity extends AppCompatActivity implements ActionbarView.OnActionbarListener {

    /** Values handed to onActivityFinish: the back key or the action bar's home button. */
    private static final int FINISH_BY_BACK = 1;
    /**
     * Only these two values ever reach onActivityFinish from this class.
     */
    private static final int FINISH_BY_HOME = 2;

    private ActionbarView mActionbarView;
    private Dialog mLoadingDialog;
    private TextView mLoadingTextView;
    private MessageDialog mTipDialog;
    private boolean mFinish;
    private boolean mExpired;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate and removed in onDestroy, so App holds the screen only
        // while it exists.
        App.addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        App.attachFloatingWindow(this);
    }

    @Override
    protected void onPause() {
        // Detached before super.onPause, so a screen that is no longer in front never holds the
        // window.
        App.detachFloatingWindow(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Set first, so anything that runs while the dialogs close already sees the screen as
        // finished.
        mFinish = true;
        // Dialogs still showing when the screen is destroyed would leak their windows, so both
        // close before super.onDestroy.
        dismissLoadingDialog();
        dismissTipDialog();
        App.removeActivity(this);
        super.onDestroy();
    }

    public boolean isFinish() {
        return mFinish;
    }

    @Override
    public void setContentView(int layoutResID) {
        // Every layout goes into the base layout's content frame. Calling this again inflates a
        // new base layout and drops the old content.
        super.setContentView(R.layout.activity_base_layout);
        mActionbarView = findViewById(R.id.base_actionbar_view);
        ViewGroup content = findViewById(R.id.base_content_fl);
        LayoutInflater.from(this).inflate(layoutResID, content, true);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        // The cast is unchecked: a wrong T fails with ClassCastException at the caller's
        // assignment.
        return (T) findViewById(id);
    }

    // ------------------------------------------------------------------ action bar

    public void initActionBar(boolean home, int titleResId) {
        initActionBar(home, getString(titleResId));
    }

    public void initActionBar(boolean home, String title) {
        // mActionbarView is null until setContentView has run, so every action bar method needs it
        // first.
        mActionbarView.init(home, title, this);
    }

    public ActionbarView getUserActionBar() {
        return mActionbarView;
    }

    public void showActionBar() {
        mActionbarView.setVisibility(View.VISIBLE);
    }

    public TextView getTitleView() {
        return mActionbarView.getTitleView();
    }

    public void setActionbarTitle(String title) {
        mActionbarView.setTitleText(title);
    }

    public void createTextMenu(int stringResId) {
        mActionbarView.createTextMenu(stringResId);
    }

    public void createTextMenu(String text) {
        mActionbarView.createTextMenu(text);
    }

    public void createImageMenu(int drawableResId) {
        mActionbarView.createImageMenu(drawableResId);
    }

    public void setMenuIcon(int drawableResId) {
        mActionbarView.setMenuIcon(drawableResId);
    }

    public void setMenuTitle(String text) {
        mActionbarView.setMenuText(text);
    }

    public void setMenuVisible(boolean visible) {
        mActionbarView.setMenuVisible(visible);
    }

    public void setMenuEnabled(boolean enabled) {
        mActionbarView.setMenuEnabled(enabled);
    }

    @Override
    public void onHomeBtnClick() {
        if (!onActivityFinish(FINISH_BY_HOME)) {
            smoothFinish();
        }
    }

    @Override
    public void onMenuItemClick() {
    }

    // ------------------------------------------------------------------ finishing

    /**
     * Called when the user leaves by the back key or the home button. Returning true means the
     * screen has dealt with it; false lets the base finish it with smoothFinish.
     */
    protected boolean onActivityFinish(int from) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!onActivityFinish(FINISH_BY_BACK)) {
                smoothFinish();
            }
            // The back key is always consumed; super's default finish never runs, and only
            // onActivityFinish decides.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** Finishes with the slide back that mirrors Navigation's slide-in. */
    public void smoothFinish() {
        finish();
        // Applies to this exit only because it comes right after finish().
        overridePendingTransition(R.anim.window_push_left_in, R.anim.window_push_right_out);
    }

    /** Finishes with no transition. */
    public void silentlyFinish() {
        finish();
        overridePendingTransition(0, 0);
    }

    // ------------------------------------------------------------------ toasts and dialogs

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    public void showLoadingDialog() {
        showLoadingDialog(true, false, null, null);
    }

    public void showLoadingDialog(int resId) {
        showLoadingDialog(true, false, getString(resId), null);
    }

    public void showLoadingDialog(boolean cancelable, int resId) {
        showLoadingDialog(cancelable, false, getString(resId), null);
    }

    public void showLoadingDialog(boolean cancelable, String text) {
        showLoadingDialog(cancelable, false, text, null);
    }

    public void showLoadingDialog(boolean cancelable, boolean canceledOnTouchOutside, int resId,
                                  DialogInterface.OnCancelListener listener) {
        showLoadingDialog(cancelable, canceledOnTouchOutside, getString(resId), listener);
    }

    /**
     * One loading dialog per screen: a second call while it shows only changes its text and
     * settings. A null text shows the spinner alone.
     */
    private void showLoadingDialog(boolean cancelable, boolean canceledOnTouchOutside, String text,
                                   DialogInterface.OnCancelListener listener) {
        if (mLoadingDialog == null) {
            // Made once and reused for the life of the screen.
            mLoadingDialog = new Dialog(this, R.style.CommonDialog);
            mLoadingDialog.setContentView(R.layout.dialog_loading_layout);
            mLoadingTextView = mLoadingDialog.findViewById(R.id.loading_text_tv);
        }
        mLoadingDialog.setCancelable(cancelable);
        mLoadingDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        // Reapplied on every call, so a null listener clears the one from an earlier call.
        mLoadingDialog.setOnCancelListener(listener);
        updateLoadingDialog(text);
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    public void updateLoadingDialog(int resId) {
        updateLoadingDialog(getString(resId));
    }

    public void updateLoadingDialog(String text) {
        // Does nothing before the first showLoadingDialog.
        if (mLoadingDialog != null) {
            mLoadingTextView.setText(text);
            mLoadingTextView.setVisibility(text == null ? View.GONE : View.VISIBLE);
        }
    }

    public void dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            // The instance is kept, so the next show reuses it.
            mLoadingDialog.dismiss();
        }
    }

    public void showTipDialog(String title, String content, String button,
                              MessageDialog.OnDialogConfirmListener listener) {
        // Only one tip dialog at a time: the earlier one is closed and dropped.
        dismissTipDialog();
        mTipDialog = new MessageDialog(this);
        mTipDialog.setTitleText(title);
        mTipDialog.setContent(content);
        mTipDialog.setConfirmBtn(button);
        mTipDialog.setOnDialogConfirmListener(listener);
        mTipDialog.show();
    }

    public void dismissTipDialog() {
        if (mTipDialog != null) {
            mTipDialog.dismiss();
            mTipDialog = null;
        }
    }

    // ------------------------------------------------------------------ session

    /**
     * Marks the session as expired and asks the user to sign in again; the dialog can't be
     * cancelled and its button logs out.
     */
    public void showSessionExpiredDialog(String reason) {
        // Nothing in this class resets the flag, so it stays set for the life of this screen.
        mExpired = true;
        // Other dialogs are cleared, so the expiry prompt is the only one left.
        dismissLoadingDialog();
        dismissTipDialog();
        mTipDialog = new MessageDialog(this);
        mTipDialog.setTitleText(R.string.hint);
        mTipDialog.setContent(reason);
        mTipDialog.setConfirmBtn(R.string.confirm);
        mTipDialog.setCancelable(false);
        mTipDialog.setOnDialogConfirmListener(this::loginOut);
        mTipDialog.show();
    }

    public boolean isExpired() {
        return mExpired;
    }

    /**
     * Signs out locally, closes every other screen and opens the entry screen in place of this one.
     */
    public void loginOut() {
        // Local sign-out runs before any screen closes.
        AppData.onLogout();
        App.getApp(this).onUserLogout();
        // The entry screen is started before this screen finishes, so the task is never left with
        // no screen to show.
        Navigation.startEntryActivity(this);
        App.finish(this);
        // No slide, because the entry screen replaces this one.
        silentlyFinish();
    }
}
