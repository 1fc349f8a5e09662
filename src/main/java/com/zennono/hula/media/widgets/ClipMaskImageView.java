/*
 * Base view holding the border, mask and padding settings that the circle mask subclasses read
 * when they render their mask.
 */
package com.zennono.hula.media.widgets;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;

public abstract class ClipMaskImageView extends View {
    /**
     * Left null here; each subclass creates it before drawing.
     */
    protected Paint mPaint;
    /**
     * Stroke width in pixels; the stroke is centred on the circle edge, so half of it falls inside
     * the hole.
     */
    protected int mBorderWidth = 1;
    /**
     * Colors are ARGB ints: an opaque white border and an opaque black mask by default.
     */
    protected int mBorderColor = 0xFFFFFFFF;
    protected int mMaskColor = 0xFF000000;
    /**
     * Subtracted from both sides of the width when subclasses compute the circle radius.
     */
    protected int mHorizontalPadding = 0;

    public ClipMaskImageView(Context context) {
        super(context);
    }

    public ClipMaskImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ClipMaskImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ClipMaskImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The setters neither redraw the view nor clear a cached mask, so values must be set before
     * the first draw.
     */
    public void setBorderWidth(int borderWidth) {
        this.mBorderWidth = borderWidth;
    }

    public void setBorderColor(int borderColor) {
        this.mBorderColor = borderColor;
    }

    public void setMaskColor(int maskColor) {
        this.mMaskColor = maskColor;
    }

    public void setHorizontalPadding(int horizontalPadding) {
        this.mHorizontalPadding = horizontalPadding;
    }
}
