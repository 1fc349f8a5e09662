/*
 * Inline image span for bitmaps. It reports line metrics centred on the image and draws the image
 * vertically centred in the line, skipping bitmaps that are gone.
 */
package com.zennono.hula.smilies.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * Class which displays image to text view
 */
public class StickerSpan extends ImageSpan {
    public StickerSpan(Context context, Bitmap b) {
        super(context, b);
    }

    @Override
    public int getSize(Paint paint, CharSequence text,
                       int start, int end,
                       Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int halfHeight = (rect.bottom - rect.top) / 2;

            // center the image, shifted up by a quarter of the font height
            int shift = fontHeight / 4;
            int below = halfHeight - shift;

            // Image height 40 and font height 20 give shift 5, ascent -25 and descent 15, so the
            // metrics still span the full 40.
            fm.ascent = -(halfHeight + shift);
            fm.top = fm.ascent;
            fm.bottom = below;
            fm.descent = below;
        }
        // The width is the right edge of the drawable's bounds.
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        try {
            Drawable d = getDrawable();
            // A recycled bitmap cannot be drawn, so the span draws nothing.
            if (!(d instanceof BitmapDrawable) || ((BitmapDrawable) d).getBitmap().isRecycled()) {
                return;
            }
            canvas.save();
            // Centres the image in the line box: with top 0, bottom 50 and image height 40, the
            // image is drawn at 5.
            int transY = ((bottom - top) - d.getBounds().bottom) / 2 + top;
            canvas.translate(x, transY);
            d.draw(canvas);
            canvas.restore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
