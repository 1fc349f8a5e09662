package com.zennono.hula.media.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image under a clip mask (ClipMaskImageView): pinch to zoom, drag to move. The clip area is the
 * square the mask's hole sits in: horizontal padding on each side, centred vertically. The image
 * always covers that square, and clip() returns what lies inside it.
 */
public class ClipZoomImageView extends ImageView {
    /**
     * The upper limit is four times the fitted scale mMinScale, not four times the image's own
     * size.
     */
    private static final float MAX_SCALE_TIMES = 4f;

    private final Matrix mMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    private int mHorizontalPadding;
    private float mMinScale;
    private float mLastX;
    private float mLastY;
    private int mLastPointerCount;

    public ClipZoomImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector);
                return true;
            }
        });
    }

    /**
     * Must match the mask's horizontal padding so the clip area is the mask's hole.
     */
    public void setHorizontalPadding(int horizontalPadding) {
        mHorizontalPadding = horizontalPadding;
        fitImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * Worked example: 1080x1920 view with padding 40 gives side 1000 and the rect (40, 460, 1040,
     * 1460).
     */
    private RectF getClipRect() {
        float side = getWidth() - mHorizontalPadding * 2;
        float top = (getHeight() - side) / 2;
        return new RectF(mHorizontalPadding, top, mHorizontalPadding + side, top + side);
    }

    /**
     * Scales the image so that its shorter side just covers the clip area, and centres it.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        int dw = drawable.getIntrinsicWidth();
        int dh = drawable.getIntrinsicHeight();
        if (dw <= 0 || dh <= 0) {
            return;
        }
        RectF clipRect = getClipRect();
        // The larger of the two ratios makes the shorter side fill the square. Example: a
        // 2000x1000 image and a 1000 square give max(0.5, 1.0) = 1.0; the height fits and the
        // width overflows.
        mMinScale = Math.max(clipRect.width() / dw, clipRect.height() / dh);
        mMatrix.setScale(mMinScale, mMinScale);
        // The image is centred on the view, which is also the centre of the clip area, since that
        // area is centred both ways.
        mMatrix.postTranslate((getWidth() - dw * mMinScale) / 2, (getHeight() - dh * mMinScale) / 2);
        setImageMatrix(mMatrix);
    }

    private RectF getImageRect() {
        Drawable drawable = getDrawable();
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mMatrix.mapRect(rect);
        return rect;
    }

    /**
     * Moves the image back so that no edge of it lies inside the clip area.
     */
    private void keepClipCovered() {
        RectF rect = getImageRect();
        RectF clipRect = getClipRect();
        float dx = 0;
        float dy = 0;
        if (rect.left > clipRect.left) {
            dx = clipRect.left - rect.left;
        } else if (rect.right < clipRect.right) {
            dx = clipRect.right - rect.right;
        }
        if (rect.top > clipRect.top) {
            dy = clipRect.top - rect.top;
        } else if (rect.bottom < clipRect.bottom) {
            dy = clipRect.bottom - rect.bottom;
        }
        mMatrix.postTranslate(dx, dy);
    }

    /**
     * The matrix is only ever scaled uniformly, so the X scale stands for both axes.
     */
    private float getScale() {
        float[] values = new float[9];
        mMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void zoom(ScaleGestureDetector detector) {
        if (getDrawable() == null) {
            return;
        }
        float scale = getScale();
        // The target is clamped to [mMinScale, 4 * mMinScale]. factor is relative because
        // postScale multiplies the current scale.
        float target = Math.max(mMinScale, Math.min(mMinScale * MAX_SCALE_TIMES, scale * detector.getScaleFactor()));
        float factor = target / scale;
        mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
        keepClipCovered();
        setImageMatrix(mMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event, even without a drawable, so its gesture state stays in
        // step with the touch stream.
        mScaleDetector.onTouchEvent(event);
        if (getDrawable() == null) {
            return true;
        }
        // Drags follow the centre of all pointers; a change in the pointer count restarts the drag
        // so the image does not jump.
        int count = event.getPointerCount();
        float x = 0;
        float y = 0;
        for (int i = 0; i < count; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x /= count;
        y /= count;
        if (count != mLastPointerCount) {
            mLastPointerCount = count;
            mLastX = x;
            mLastY = y;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mMatrix.postTranslate(x - mLastX, y - mLastY);
                keepClipCovered();
                setImageMatrix(mMatrix);
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Zeroing makes the next touch's first event restart the drag from its own
                // position.
                mLastPointerCount = 0;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * The part of the image inside the clip area as drawn on screen, or null while no image is
     * shown.
     */
    public Bitmap clip() {
        if (getDrawable() == null || getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        RectF clipRect = getClipRect();
        // The result has the clip area's size in screen pixels, not the image's resolution.
        // Fractions of the side are dropped.
        int side = (int) clipRect.width();
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-clipRect.left, -clipRect.top);
        // The whole view is drawn shifted, so the clip area's top-left lands at (0, 0) and
        // everything outside is cut off by the bitmap's bounds.
        draw(canvas);
        return bitmap;
    }
}
