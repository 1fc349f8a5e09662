/*
 * Covers the view with a mask that has a round hole. The whole area is filled with the mask color,
 * a centred circle is erased to transparency, and a border ring is stroked on its edge. The result
 * is rendered once into an offscreen bitmap on the first draw and reused afterwards. Changes made
 * later to the border, color, padding or view size are therefore not shown.
 */
package com.zennono.hula.media.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;

public class ClipCircleMaskImageView extends ClipMaskImageView {
    private Bitmap mBitmap;
    private PorterDuffXfermode mMode;

    public ClipCircleMaskImageView(Context context) {
        this(context, null);
    }

    public ClipCircleMaskImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipCircleMaskImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDefaultParams();
    }

    private void initDefaultParams() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);

        // DST_OUT clears destination pixels wherever the source is drawn, which turns the filled
        // circle into a transparent hole.
        mMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            if (mBitmap == null) {
                mBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                Canvas tempCanvas = new Canvas(mBitmap);

                // The diameter is the width minus padding on both sides; for a width of 400 and
                // padding 50, radius = (400 - 100) / 2 = 150.
                int radius = (getWidth() - mHorizontalPadding * 2) / 2;

                mPaint.setColor(mMaskColor);
                mPaint.setXfermode(null);

                tempCanvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);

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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
