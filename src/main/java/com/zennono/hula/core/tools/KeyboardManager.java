/*
 * Makes the soft keyboard and a custom panel share the space below a holder view by measuring the
 * visible window height on each global layout of the content view. The state moves from none to up
 * and show as the keyboard opens, and to down and hide as it closes. showKeyboard, showPanelView
 * and hideKeyboard set the direction, and calculateKeyboard settles it once the height stops
 * changing. bind must run before those methods, and the holder's parent must be a LinearLayout.
 */
package com.zennono.hula.core.tools;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

public class KeyboardManager implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * NONE holds until the first keyboard request. UP and DOWN mean a change is under way, while
     * SHOW and HIDE mean it has settled.
     */
    private final static int KEYBOARD_NONE = 0x0;
    private final static int KEYBOARD_UP = 0x1;
    private final static int KEYBOARD_DOWN = 0x2;
    private final static int KEYBOARD_HIDE = 0x3;
    private final static int KEYBOARD_SHOW = 0x4;

    private Activity mActivity;
    private ViewGroup mRootView;
    private Rect mRect;

    private int mMaxHeight;
    private int mOldHeight;
    private int mKeyboardState;

    private View mFocusView;
    private View mHolderView;
    private View mPanelView;

    public KeyboardManager(Activity activity) {
        mRect = new Rect();

        mActivity = activity;
        mRootView = activity.findViewById(android.R.id.content);
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void bind(View holderView, View panelView, View focusView) {
        mHolderView = holderView;
        mPanelView = panelView;
        mFocusView = focusView;
    }

    private KeyboardListener mListener;

    public void setListener(KeyboardListener listener) {
        mListener = listener;
    }

    public void showKeyboard() {
        // Setting UP before the request makes the coming height drop read as opening.
        if (mKeyboardState == KEYBOARD_UP || mKeyboardState == KEYBOARD_SHOW) {
            return;
        }
        // The holder is pinned at its current height before the panel goes, so it does not stretch
        // into the freed space before the keyboard fills it.
        if (mPanelView.getVisibility() == View.VISIBLE) {
            lockHolderView();
            setPanelGone();
        }
        mKeyboardState = KEYBOARD_UP;
        mFocusView.requestFocus();
        KeyboardTools.showKeyboard(mFocusView);
    }

    public void showPanelView() {
        // From SHOW, the holder is pinned and hideKeyboard moves the state to DOWN while the panel
        // takes the keyboard's place.
        if (mKeyboardState == KEYBOARD_UP || mKeyboardState == KEYBOARD_DOWN) {
            return;
        }
        if (mKeyboardState == KEYBOARD_SHOW) {
            lockHolderView();
            hideKeyboard();
        }
        setPanelHeight();
        setPanelVisible();
    }

    public void hidePanelView() {
        // Changes neither the state nor the holder's layout.
        if (mPanelView.getVisibility() == View.VISIBLE) {
            mPanelView.setVisibility(View.GONE);
        }
    }

    public void hideKeyboard() {
        if (mKeyboardState == KEYBOARD_SHOW) {
            KeyboardTools.hideKeyboard(mFocusView);
            mKeyboardState = KEYBOARD_DOWN;
        }
    }

    private void setPanelHeight() {
        ViewGroup.LayoutParams params = mPanelView.getLayoutParams();
        params.height = KeyboardTools.getPanelHeight(mActivity);
        mPanelView.setLayoutParams(params);
    }

    private void setPanelVisible() {
        mPanelView.clearAnimation();
        mPanelView.setVisibility(View.VISIBLE);
    }

    private void setPanelGone() {
        mPanelView.clearAnimation();
        mPanelView.setVisibility(View.GONE);
    }

    /**
     * Pins the holder to its current pixel height. unlockHolderView restores height 0 with weight
     * 1, so the holder fills the leftover space again.
     */
    private void lockHolderView() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mHolderView.getLayoutParams();
        params.height = mHolderView.getHeight();
        params.weight = 0f;
        mHolderView.setLayoutParams(params);
    }

    private void unlockHolderView() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mHolderView.getLayoutParams();
        params.height = 0;
        params.weight = 1f;
        mHolderView.setLayoutParams(params);
    }

    @Override
    public void onGlobalLayout() {
        // Until a keyboard request, each layout only records the current height as both baseline
        // and keyboard-closed maximum.
        if (mKeyboardState == KEYBOARD_NONE) {
            mMaxHeight = mOldHeight = getDisplayHeight(mRootView);
            return;
        }
        calculateKeyboard();
        postCalculateKeyboard();
    }

    /**
     * The immediate check records a change, and the check posted for the next loop turn sees the
     * same height and settles the state. removeCallbacks keeps only one check pending.
     */
    private void postCalculateKeyboard() {
        mRootView.removeCallbacks(mKeyboardRunnable);
        mRootView.post(mKeyboardRunnable);
    }

    private Runnable mKeyboardRunnable = () -> calculateKeyboard();

    // Tracks the visible height; the state settles once the height stops changing
    private void calculateKeyboard() {
        int nowHeight = getDisplayHeight(mRootView);
        if (nowHeight <= 0) {
            return;
        }
        // For example, with a maximum of 1920, opening to 1100 sets UP, and the posted check finds
        // 1100 again, moves to SHOW and stores 1920 − 1100 = 820. After hideKeyboard, the rise to
        // 1920 keeps DOWN, and the next equal reading moves to HIDE.
        if (nowHeight == mOldHeight) {
            if (mOldHeight == mMaxHeight) {
                if (mKeyboardState == KEYBOARD_DOWN) {
                    mKeyboardState = KEYBOARD_HIDE;
                    unlockHolderView();
                    if (mListener != null) {
                        mListener.onKeyboardHide();
                    }
                }
            } else {
                if (mKeyboardState == KEYBOARD_UP) {
                    mKeyboardState = KEYBOARD_SHOW;
                    KeyboardTools.setKeyboardHeight(mMaxHeight - nowHeight);
                    unlockHolderView();
                    if (mListener != null) {
                        mListener.onKeyboardShow();
                    }
                }
            }
        } else {
            // A shrinking height means the keyboard is opening, a growing one that it is closing
            // unless it still takes space and no hide was requested, in which case it is only
            // resizing; the new height becomes the baseline for the next check.
            if (mOldHeight > nowHeight || (nowHeight < mMaxHeight && mKeyboardState != KEYBOARD_DOWN)) {
                mKeyboardState = KEYBOARD_UP;
                mOldHeight = nowHeight;
            } else {
                mKeyboardState = KEYBOARD_DOWN;
                mOldHeight = nowHeight;
            }
        }
    }

    private int getDisplayHeight(View view) {
        // The visible display frame leaves out the part of the window the keyboard covers, so its
        // height drops as the keyboard opens.
        view.getWindowVisibleDisplayFrame(mRect);
        return mRect.height();
    }

    public interface KeyboardListener {

        public void onKeyboardShow();

        public void onKeyboardHide();
    }

}
