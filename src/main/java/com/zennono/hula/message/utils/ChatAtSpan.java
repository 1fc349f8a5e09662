/*
 * Draws a bitmap inline in text as an ImageSpan that carries a user id. getSize reports the bitmap
 * width and reshapes the line's font metrics around the bitmap. draw then centers the bitmap
 * vertically between the line's top and bottom.
 */
package com.zennono.hula.message.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class ChatAtSpan extends ImageSpan {
    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    private int uid;

    public ChatAtSpan(Context context, Bitmap b, int uid) {
        super(context, b);
        setUid(uid);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;
            // Example: a 40px bitmap and a 20px font height give a half-height of 20, top 15 and
            // bottom 25, so an ascent of -25 and a descent of 15 span exactly the 40px of the
            // bitmap.
            drHeight /= 2;
            int top = drHeight - (fontHeight / 4);
            int bottom = drHeight + (fontHeight / 4);

            fm.top = -bottom;
            fm.ascent = -bottom;
            fm.bottom = top;
            fm.descent = top;
        }
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable d = getDrawable();
        canvas.save();
        // Centers the bitmap in the line: top 0, bottom 50 and a 40px bitmap give an offset of 5.
        int transY = bottom - top - d.getBounds().bottom;
        transY /= 2;
        transY += top;
        canvas.translate(x, transY);
        d.draw(canvas);
        canvas.restore();
    }
}
