/*
 * Sizes the view from an image aspect ratio, width divided by height, where one side is fixed and
 * the other is computed. setImageSize sets the ratio, clamped so it never drops below 0.8.
 * onMeasure then derives the height from the width in orientation 1, or the width from the height
 * in orientation 2. setImageSize does not ask for a new layout itself.
 */
package com.zennono.hula.core.ui.widgets.ximage;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 适用有固定显示方向的图片显示
 */

public class GeometricImageView extends AImageView {
    /**
     * This is the lowest allowed ratio, which caps how tall a portrait image can get.
     */
    private float mMaxAspectRatio = 0.8f;
    private float mAspectRatio = 1f;
    private int mFixOrientation = 1;

    public GeometricImageView(Context context) {
        super(context);
    }

    public GeometricImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GeometricImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * {@link GeometricImageView#setImageSize(int, int)}
     *
     * @param fixOrientation (1:宽:永远正常；2:高:永远正常)
     */
    public void setFixOrientation(int fixOrientation) {
        this.mFixOrientation = fixOrientation;
    }

    public void setImageSize(int width, int height) {
        // A square image, or a zero on either side, gives a ratio of 1, which also avoids dividing
        // by zero.
        if (width == height || width == 0 || height == 0) {
            this.mAspectRatio = 1f;
        } else {
            this.mAspectRatio = (width * 1.0f) / height;
            // A 400x800 image gives 0.5, which is raised to 0.8. A view 300 pixels wide then gets
            // a height of 375 instead of 600.
            if (this.mAspectRatio < mMaxAspectRatio) {
                this.mAspectRatio = mMaxAspectRatio;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mFixOrientation == 1) {
            // A 1000x500 image gives a ratio of 2, so a width of 300 yields an exact height of
            // 150.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(widthMeasureSpec) / mAspectRatio), MeasureSpec.EXACTLY);
        } else if (mFixOrientation == 2) {
            // Any orientation other than 1 or 2 leaves both specs as the parent gave them.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(heightMeasureSpec) * mAspectRatio), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
