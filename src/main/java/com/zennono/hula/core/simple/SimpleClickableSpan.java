/*
 * A clickable text span that forwards clicks to a supplied View.OnClickListener and draws its text
 * in a fixed color.
 */
package com.zennono.hula.core.simple;

import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class SimpleClickableSpan extends ClickableSpan implements View.OnClickListener {

    private final View.OnClickListener mListener;
    @ColorInt
    private int color;

    public SimpleClickableSpan(View.OnClickListener l, @ColorInt int color) {
        mListener = l;
        this.color = color;
    }

    @Override
    public void onClick(View widget) {
        // A null listener makes clicks a no-op.
        if (mListener != null) {
            mListener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(false);
        ds.bgColor = Color.TRANSPARENT;
    }
}
