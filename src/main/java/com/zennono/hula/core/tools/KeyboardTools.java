/*
 * Computes and caches the sizes used for a panel laid out in place of the soft keyboard, and
 * shows, hides or queries the keyboard through InputMethodManager. The three static sizes are
 * filled lazily, with 0 meaning not yet known. The keyboard height is also read from and written
 * to Prefs so a later run starts with it, and getPanelHeight combines all three.
 */
package com.zennono.hula.core.tools;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zennono.hula.core.utils.ScreenUtils;

public class KeyboardTools {
    private static final int MIN_PANEL_HEIGHT = 250;
    private static final int MAX_PANEL_HEIGHT = 350;

    /**
     * Cached pixel values where 0 means not yet computed, so a dipToPx result of 0 would be
     * computed again on every call.
     */
    private static int sMinPanelHeight;
    private static int sMaxPanelHeight;
    private static int sKeyboardHeight;

    public static int getMinPanelHeight(Context context) {
        if (sMinPanelHeight == 0) {
            sMinPanelHeight = ScreenUtils.dipToPx(context, MIN_PANEL_HEIGHT);
        }
        return sMinPanelHeight;
    }

    public static int getMaxPanelHeight(Context context) {
        if (sMaxPanelHeight == 0) {
            sMaxPanelHeight = ScreenUtils.dipToPx(context, MAX_PANEL_HEIGHT);
        }
        return sMaxPanelHeight;
    }

    public static void setKeyboardHeight(int height) {
        // Prefs is written only when the height changes, so reporting the same height repeatedly
        // causes no storage writes.
        if (sKeyboardHeight != height) {
            sKeyboardHeight = height;
            Prefs.setKeyboardHeight(height);
        }
    }

    public static int getKeyboardHeight() {
        // If Prefs also holds 0, nothing is cached and Prefs is read again on the next call.
        if (sKeyboardHeight == 0) {
            sKeyboardHeight = Prefs.getKeyboardHeight();
        }
        return sKeyboardHeight;
    }

    /**
     * 获取面板高度：软键盘高度，限制在最小与最大面板高度之间
     *
     * @param context 上下文
     * @return 面板高度
     */
    public static int getPanelHeight(Context context) {
        // With limits of 750 and 1050 px, a keyboard height of 900 gives 900, an unknown height of
        // 0 gives 750 and 1200 gives 1050.
        return Math.min(getMaxPanelHeight(context),
                Math.max(getMinPanelHeight(context), getKeyboardHeight()));
    }

    /**
     * 打开软键盘
     *
     * @param view 绑定软键盘的输入组件
     */
    public static void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // viewClicked tells the input method the view was tapped before the show request;
            // flags 0 makes this an explicit show request rather than an implicit one.
            imm.viewClicked(view);
            imm.showSoftInput(view, 0);
        }
    }

    /**
     * 隐藏软键盘
     *
     * @param view 绑定软键盘的输入组件
     */
    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 判断软键盘是否处于开启状态
     *
     * @param context 上下文
     * @param view    绑定软键盘的输入组件
     * @return true为开启，false为隐藏
     */
    public static boolean isKeyboardShown(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // isActive(view) reports whether this view is the input method's current target; a missing
        // service gives false.
        return imm != null && imm.isActive(view);
    }
}
