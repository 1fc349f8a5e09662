/*
 * Shows one bitmap scaled to cover a target the size of the screen and cropped around its centre.
 * The bitmap comes from a resource id or a file path, and the decode is sized against that target.
 * Each load first calls clear, which detaches and recycles the previous bitmap, so this view owns
 * the bitmap it holds. After decoding, setBitmapMatrix picks the covering scale, and setBitmap
 * builds the scale-and-translate matrix.
 */
package com.zennono.hula.core.ui.widgets.ximage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.zennono.hula.core.utils.BitmapUtils;
import com.zennono.hula.core.utils.FileUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;

public class BackgroundImageView extends AppCompatImageView {
    /**
     * This is the decoded bitmap the view owns; clear recycles it and resets it to null.
     */
    private Bitmap mBitmap;
    private Matrix mMatrix;
    /**
     * The target is the screen width and height read at construction, not the view's measured
     * size.
     */
    private int mTargetWidth;
    private int mTargetHeight;

    public BackgroundImageView(Context context) {
        super(context);
        init();
    }

    public BackgroundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BackgroundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The image matrix below is drawn only in the matrix scale type.
        setScaleType(ScaleType.MATRIX);
        this.mMatrix = new Matrix();
        this.mTargetWidth = ScreenUtils.getScreenWidth(getContext());
        this.mTargetHeight = ScreenUtils.getScreenHeight(getContext());
    }

    public void setImageRes(int resId) {
        this.clear();
        // A resId of 0 leaves the view empty once clear has run.
        if (resId != 0) {
            this.mBitmap = BitmapUtils.getBitmap(getResources(), resId, mTargetWidth, mTargetHeight);
            setImageBitmap(mBitmap);
            this.setBitmapMatrix();
        }
    }

    public void setImagePath(String filePath) {
        this.clear();
        // An empty path or a missing file leaves the view empty once clear has run.
        if (!StringUtils.isEmpty(filePath) && FileUtils.exists(filePath)) {
            this.mBitmap = BitmapUtils.getBitmap(filePath, mTargetWidth, mTargetHeight);
            setImageBitmap(mBitmap);
            this.setBitmapMatrix();
        }
    }

    /**
     * Taking the larger of the two scales makes the image cover both target sides. For a 1080x1920
     * target and a 540x1280 bitmap, scaleX is 2 and scaleY is 1.5, so the scale is 2.
     */
    private void setBitmapMatrix() {
        float bitmapWidth = mBitmap.getWidth();
        float bitmapHeight = mBitmap.getHeight();
        float scaleX = mTargetWidth / bitmapWidth;
        float scaleY = mTargetHeight / bitmapHeight;
        float scale = (scaleX > scaleY) ? scaleX : scaleY;
        this.setBitmap(scale, bitmapWidth, bitmapHeight);
    }

    private void setBitmap(float scale, float bmWidth, float bmHeight) {
        // The matrix is reset so the translation from an earlier image does not pile up on this
        // one.
        this.mMatrix.reset();
        // A zero scale is replaced by 1, so the matrix never shrinks the image to nothing.
        scale = scale == 0 ? 1 : scale;
        float resultWidth = bmWidth * scale;
        float resultHeight = bmHeight * scale;
        // Half of the overflow on each axis is cut from each side. In the 540x1280 example scaled
        // by 2 to 1080x2560, translateY is (2560-1920)/2 = 320, so the image moves up 320 pixels
        // and its middle stays in view.
        float translateX = (resultWidth - mTargetWidth) / 2;
        float translateY = (resultHeight - mTargetHeight) / 2;
        mMatrix.setScale(scale, scale);
        // The translation is applied after the scale, so it is measured in screen pixels.
        mMatrix.postTranslate(-translateX, -translateY);
        setImageMatrix(mMatrix);
    }

    public void clear() {
        // The drawable is detached before the bitmap is recycled, so the view never draws a
        // recycled bitmap.
        this.setImageDrawable(null);
        this.setImageBitmap(null);
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }
}
