/*
 * Wraps support-library calls and API-level checks for reading colors and drawables, and for
 * filling a TextView with HTML, a start-side icon, or width-limited text. Each method is a
 * stateless helper acting on the Context or TextView it is given.
 */
package com.zennono.hula.core.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * 带有一些系统版本兼容的工具
 */
public class CompatUtils {

    /**
     * 获取颜色值
     *
     * @param colorId 颜色资源id
     * @return @ColorInt
     */
    @ColorInt
    public static int getColor(Context context, int colorId) {
        return ContextCompat.getColor(context, colorId);
    }

    public static ColorStateList getColorStateList(Context context, int colorId) {
        return ContextCompat.getColorStateList(context, colorId);
    }

    /**
     * 设置html到Textview
     */
    public static void setHtml(TextView tvHtml, String html) {
        // The flags overload exists from API 24. FROM_HTML_MODE_LEGACY keeps the older parsing
        // behavior, so both branches render alike.
        if (Build.VERSION.SDK_INT >= 24) {
            tvHtml.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
        } else {
            tvHtml.setText(Html.fromHtml(html));
        }
    }

    /**
     * 显示左边图像
     */
    public static void setDrawableStart(Context context, int id, TextView tv) {
        // Uses the drawable's intrinsic size on the layout-relative start side, which is the left
        // in left-to-right layouts. A missing drawable leaves the TextView unchanged.
        Drawable drawable = ContextCompat.getDrawable(context, id);
        if (drawable != null) {
            tv.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
        }
    }

    public static void setDrawableStart(Context context, int id, TextView tv, int l, int t, int r, int b) {
        Drawable drawable = ContextCompat.getDrawable(context, id);
        if (drawable != null) {
            // A zero right or bottom means the intrinsic size is used. For example, bounds (0, 0,
            // 0, 0) become (0, 0, width, height).
            drawable.setBounds(l, t, r == 0 ? drawable.getIntrinsicWidth() : r, b == 0 ? drawable.getIntrinsicHeight() : b);
        }
        // Unlike the overload above, this runs even with a null drawable, clearing any existing
        // start drawable.
        tv.setCompoundDrawablesRelative(drawable, null, null, null);
    }

    /**
     * 保留width的宽度然后加上"..."，最后再加上提示信息
     */
    public static void setText(TextView textView, String content, int width, String tip) {
        if (textView == null) {
            return;
        }
        if (content == null) {
            textView.setText(null);
            return;
        }
        TextPaint textPaint = textView.getPaint();
        // Reserves the measured width of tip, then ellipsizes content into the rest. For example,
        // a width of 200 with a 50-pixel tip leaves 150 for the content before the tip is
        // appended.
        float mainWidth = width - textPaint.measureText(tip);
        CharSequence mainC = TextUtils.ellipsize(content, textPaint,
                mainWidth, TextUtils.TruncateAt.END);
        String str = mainC.toString().concat(tip);
        textView.setText(str);
    }


}
