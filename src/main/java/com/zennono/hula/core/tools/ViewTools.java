/*
 * Static helpers for Android views: mirroring images under RTL layout, sizing a status-bar
 * placeholder or margin to the status-bar height, setting heights, finding views by id or class,
 * and computing a view's screen rectangle. Each helper works directly on the view or layout params
 * passed in and keeps no state.
 */
package com.zennono.hula.core.tools;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.zennono.hula.core.R;
import com.zennono.hula.core.utils.ApolloUtils;
import com.zennono.hula.core.utils.ScreenUtils;

public class ViewTools {

    public static void setViewFlip(ImageView view) {
        // A 180° rotation around the Y axis mirrors the image horizontally. The else branch resets
        // it to 0, so a reused view does not stay mirrored.
        if (ApolloUtils.isRtl()){
            view.setRotationY(180f);
        }else {
            view.setRotationY(0);
        }
    }

    public static ViewGroup.LayoutParams getMatchParentParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Expects the decor view to contain a view with id status_bar_view. On API 19 and above, that
     * view takes the status-bar height and is shown; below API 19, it is hidden.
     */
    public static void setCustomStatusBar(Activity activity) {
        Window window = activity.getWindow();
        if (window != null) {
            ViewGroup decorView = (ViewGroup) window.getDecorView();
            View statusBarView = decorView.findViewById(R.id.status_bar_view);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                ViewGroup.LayoutParams params = statusBarView.getLayoutParams();
                params.height = ScreenUtils.getStatusBarHeight(activity);
                statusBarView.setLayoutParams(params);
                statusBarView.setVisibility(View.VISIBLE);
            } else {
                statusBarView.setVisibility(View.GONE);
            }
        }
    }

    public static void setStatusBarTop(View view, boolean force) {
        // 系统版本是否大于等于4.4
        if (view != null && (force || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT))) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            layoutParams.topMargin += ScreenUtils.getStatusBarHeight(view.getContext());
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * 设置View的高度
     *
     * @param view   View
     * @param height 高度
     */
    public static void setViewHeight(View view, int height) {
        // The view must already have layout params, because they are changed in place and then
        // reassigned to trigger a relayout.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        view.setLayoutParams(params);
    }

    public static View getView(View parent, int id) {
        if (parent != null) {
            return parent.findViewById(id);
        }
        return null;
    }

    /**
     * Depth-first, pre-order search: the view itself is tested first, then children in index
     * order, and the first match is returned. isInstance also matches subclasses of cls.
     */
    public static View findView(View view, Class<?> cls) {
        if (cls.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int count = viewGroup.getChildCount();
            for (int i = 0; i < count; i++) {
                View res = findView(viewGroup.getChildAt(i), cls);
                if (res != null) {
                    return res;
                }
            }
        }
        return null;
    }

    public static Rect getViewRect(View view) {
        if (view != null) {
            Rect rect = new Rect();
            int location[] = new int[2];
            // getLocationOnScreen gives the top-left corner in screen pixels, and the view's size
            // is added to it. For example, location (10,50) with size 100x40 gives the rect
            // (10,50,110,90).
            view.getLocationOnScreen(location);
            rect.left = location[0];
            rect.right = rect.left + view.getWidth();
            rect.top = location[1];
            rect.bottom = rect.top + view.getHeight();
            return rect;
        }
        return null;
    }
}
