/*
 * Draws a circular progress ring: a round-capped arc that starts at the top and sweeps clockwise
 * in proportion to progress over max. The stroke width, colour, max and starting progress come
 * from XML attributes and are set into one Paint at construction. setProgress changes the value
 * and requests a redraw.
 */
package com.zennono.hula.core.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;

import com.zennono.hula.core.R;

public class CircleProgressBar extends View {

    /**
     * Taken from the view on the first draw and reused on later draws.
     */
    private float mWidth;
    private float mHeight;

    private Paint mPaint;
    private float mStroke;
    private int mProgress;
    private int mMax;
    @ColorInt
    private int mColor;

    private RectF mRectF;

    public CircleProgressBar(Context context) {
        super(context);
        initAttrs(context, null);
        initVariable();
    }

    public CircleProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
        initVariable();
    }

    public CircleProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
        initVariable();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CircleProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttrs(context, attrs);
        initVariable();
    }

    /**
     * The stroke width defaults to 10px and the colour to black.
     */
    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.CircleProgressBar,
                0, 0);
        mStroke = a.getDimension(R.styleable.CircleProgressBar_cpb_stroke, 10);
        mColor = a.getColor(R.styleable.CircleProgressBar_cpb_color, Color.BLACK);
        mMax = a.getColor(R.styleable.CircleProgressBar_cpb_max, 100);
        mProgress = a.getColor(R.styleable.CircleProgressBar_cpb_progress, 0);
        a.recycle();
    }

    private void initVariable() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(mColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(mStroke);
        mRectF = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mWidth == 0) {
            mWidth = getWidth();
        }
        if (mHeight == 0) {
            mHeight = getHeight();
        }

        // A negative progress draws nothing at all.
        if (mProgress >= 0) {
            // Insets the oval by half the stroke so the centred stroke stays inside the view.
            float left = mStroke / 2;
            float top = mStroke / 2;
            float right = mWidth - mStroke / 2;
            float bottom = mHeight - mStroke / 2;

            mRectF.set(left, top, right, bottom);
            canvas.drawArc(mRectF, 0, 0, false, mPaint);
            // The arc starts at -90 degrees, which is 12 o'clock, and sweeps clockwise: progress
            // 25 of max 100 gives 90 degrees, ending at 3 o'clock; values above mMax give a sweep
            // past 360, which draws the whole ring.
            canvas.drawArc(mRectF, -90, 360 * ((float) mProgress / (float) mMax), false, mPaint);
        }
    }

    /**
     * postInvalidate schedules the redraw on the UI thread, so this can be called from other
     * threads.
     */
    public void setProgress(int progress) {
        this.mProgress = progress;
        postInvalidate();
    }

}
