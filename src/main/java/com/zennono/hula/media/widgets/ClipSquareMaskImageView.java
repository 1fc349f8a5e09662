package com.zennono.hula.media.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;

/**
 * Like ClipCircleMaskImageView, with a square hole: the view's width less the padding on each
 * side, centred, which is ClipZoomImageView's clip area.
 */
public class ClipSquareMaskImageView extends ClipMaskImageView {
    private Bitmap mBitmap;
    private PorterDuffXfermode mMode;

    public ClipSquareMaskImageView(Context context) {
        this(context, null);
    }

    public ClipSquareMaskImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipSquareMaskImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // The mask is drawn once, at the first non-zero size, and the same bitmap is reused for
        // every later draw.
        if (mBitmap == null) {
            mBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas tempCanvas = new Canvas(mBitmap);
            // Worked example: width 1080 and padding 40 give side 1000; height 1920 then gives top
            // 460.
            int side = getWidth() - mHorizontalPadding * 2;
            float left = mHorizontalPadding;
            float top = (getHeight() - side) / 2f;

            mPaint.setColor(mMaskColor);
            mPaint.setStyle(Paint.Style.FILL);
            tempCanvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);

            // DST_OUT erases the mask where the square is drawn
            mPaint.setColor(0xFFFFFFFF);
            mPaint.setXfermode(mMode);
            tempCanvas.drawRect(left, top, left + side, top + side, mPaint);

            // The border is drawn without the xfermode so it paints over the mask. The stroke is
            // centred on the square's edge, so half its width lies inside the hole.
            mPaint.setColor(mBorderColor);
            mPaint.setStrokeWidth(mBorderWidth);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setXfermode(null);
            tempCanvas.drawRect(left, top, left + side, top + side, mPaint);
        }
        canvas.drawBitmap(mBitmap, 0, 0, mPaint);
    }
}
