/*
 * Works like the circle mask view, but the area outside the circle shows a resource bitmap instead
 * of a flat mask color. The first draw paints the background, erases a centred circle with
 * DST_OUT, strokes the border ring and caches the result. Later draws just copy the cached bitmap
 * to the canvas. setBackgroundBitmap must therefore be called before the view is first drawn, and
 * that first draw needs a non-zero size.
 */
package com.zennono.hula.media.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;

import com.zennono.hula.core.utils.BitmapUtils;

public class ClipCircleMaskImageView2 extends ClipMaskImageView {
    private Bitmap mBitmap;
    private Bitmap mBackground;
    private PorterDuffXfermode mMode;

    public ClipCircleMaskImageView2(Context context) {
        this(context, null);
    }

    public ClipCircleMaskImageView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipCircleMaskImageView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDefaultParams();
    }

    /**
     * Only changes the mask if called before the first onDraw; after that the cached bitmap is
     * reused and the new background is never rendered.
     */
    public void setBackgroundBitmap(int resId) {
        mBackground = BitmapUtils.decodeResource(getResources(), resId, Bitmap.Config.RGB_565);
    }

    private void initDefaultParams() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);

        mMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null) {
            mBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas tempCanvas = new Canvas(mBitmap);
            int radius = (getWidth() - mHorizontalPadding * 2) / 2;
            // The background is drawn at its own size from the top-left corner; any area it does
            // not cover stays transparent.
            tempCanvas.drawBitmap(mBackground, 0, 0, null);
            mPaint.setColor(0xFFFFFFFF);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setXfermode(mMode);
            tempCanvas.drawCircle(getWidth() / 2,
                    getHeight() / 2,
                    radius,
                    mPaint);
            mPaint.setColor(mBorderColor);
            mPaint.setStrokeWidth(mBorderWidth);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setXfermode(null);
            tempCanvas.drawCircle(getWidth() / 2,
                    getHeight() / 2,
                    radius, mPaint);
        }
        canvas.drawBitmap(mBitmap, 0, 0, mPaint);
    }
}
