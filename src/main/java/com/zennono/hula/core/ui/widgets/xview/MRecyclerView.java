/*
 * A RecyclerView that strokes a rounded border with a left-to-right gradient around its drawn area
 * and can cap its measured size. The cap is either a fixed maximum width or height, or a fraction
 * of the parent's measured size. init reads all settings once from XML attributes. onSizeChanged
 * rebuilds the gradient shader for the new width, and onDraw strokes the border after the list
 * content. onMeasure passes both incoming specs through getMeasureWidth and getMeasureHeight
 * before measuring. The setters take effect at the next measure.
 */
package com.zennono.hula.core.ui.widgets.xview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.zennono.hula.core.R;

public class MRecyclerView extends RecyclerView {
    private Paint mPaint;
    /**
     * The gradient's start and end colours, used at the left and right edges of the view.
     */
    private int[] mColors = new int[2];
    /**
     * Corner radius of the border in pixels, applied to both axes.
     */
    private int mRadius;
    /**
     * Reused on every draw to hold the canvas clip bounds, so no new rectangles are allocated.
     */
    private Rect mRect = new Rect();
    private RectF mRectF = new RectF();

    /**
     * Pixel caps on the measured size. A value of zero or less turns the cap off.
     */
    private float mMaxWidth;
    private float mMaxHeight;

    /**
     * Fractions of the parent's measured size. The percentage mode is used only for values
     * strictly between 0 and 1.
     */
    private float mWidthPercent;
    private float mHeightPercent;

    /**
     * Which parent dimension a percentage is taken from: 0 uses the parent's width, 1 uses its
     * height, and any other value gives a reference size of 0.
     */
    private int mWidthRespect;
    private int mHeightRespect;

    public void setMaxWidth(float maxWidth) {
        this.mMaxWidth = maxWidth;
    }

    public void setMaxHeight(float maxHeight) {
        this.mMaxHeight = maxHeight;
    }

    public MRecyclerView(Context context) {
        super(context);
        init(context, null);
    }

    public MRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MRecyclerView);
        // When an attribute is absent, its default applies: no border width, a 1 px radius, colour
        // 0 at both ends, no maximum and no percentage.
        int border_width = (int) ta.getDimension(R.styleable.MRecyclerView_mBorderWidth, 0);
        mRadius = (int) ta.getDimension(R.styleable.MRecyclerView_mBorderRadius, 1);
        mColors[0] = ta.getColor(R.styleable.MRecyclerView_mBorderStartColor, 0);
        mColors[1] = ta.getColor(R.styleable.MRecyclerView_mBorderEndColor, 0);
        mMaxWidth = ta.getDimension(R.styleable.MRecyclerView_maxWidth, 0);
        mMaxHeight = ta.getDimension(R.styleable.MRecyclerView_maxHeight, 0);

        // Because base and pbase are both 1, "50%" and "50%p" both read as 0.5.
        mWidthPercent = ta.getFraction(R.styleable.MRecyclerView_widthPercent, 1, 1, 0);
        mHeightPercent  = ta.getFraction(R.styleable.MRecyclerView_heightPercent, 1, 1, 0);

        mWidthRespect = ta.getInt(R.styleable.MRecyclerView_widthRespect, 0);
        mHeightRespect = ta.getInt(R.styleable.MRecyclerView_heightRespect, 0);
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(border_width);
        ta.recycle();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient runs from x 0 to the measured width, so its ends line up with the view's
        // edges. It is rebuilt on each size change because the shader's coordinates are fixed when
        // it is created.
        int width = MRecyclerView.this.getMeasuredWidth();
        Shader mShader = new LinearGradient(0, 0, width, 0, mColors, null, Shader.TileMode.CLAMP);
        mPaint.setShader(mShader);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until the view has a non-zero measured width.
        if (getMeasuredWidth() > 0) {
            canvas.save();
            // The border follows the canvas clip bounds, not the view bounds. The stroke is
            // centred on that edge, so only its inner half is visible.
            canvas.getClipBounds(mRect);
            mRectF.set(mRect);
            canvas.drawRoundRect(mRectF, mRadius, mRadius, mPaint);
            canvas.restore();
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Both specs are replaced before measuring, so when a cap or percentage applies, the
        // superclass never sees the parent's original constraint.
        super.onMeasure(getMeasureWidth(widthSpec), getMeasureHeight(heightSpec));

    }

    private int getRespectSize(int respect) {
        int respectSize = 0;
        switch (respect) {
            case 0:
                // Reads the parent's measured size as it stands when this view is measured.
                respectSize = ((View) getParent()).getMeasuredWidth();
                break;
            case 1:
                respectSize = ((View) getParent()).getMeasuredHeight();
                break;
        }
        return respectSize;
    }

    /**
     * Example: a parent 1000 px wide with widthPercent 0.8 and maxWidth 600 gives 800, which is
     * capped to 600 and returned as AT_MOST 600. In percentage mode the incoming spec is ignored.
     * Otherwise, a spec larger than the cap becomes AT_MOST cap, which turns an EXACTLY 900 into
     * AT_MOST 600. A spec within the cap passes through unchanged, mode included.
     */
    private int getMeasureWidth(int widthSpec) {
        int maxWidth;
        if (mWidthPercent < 1 && mWidthPercent > 0) {
            float respectWidth = getRespectSize(mWidthRespect);
            maxWidth = (int)(respectWidth * mWidthPercent);
            if (maxWidth > mMaxWidth && mMaxWidth > 0) {
                maxWidth = (int)mMaxWidth;
            }
            maxWidth = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST);
        } else {
            int width = MeasureSpec.getSize(widthSpec);
            if (mMaxWidth > 0 && width > mMaxWidth) {
                widthSpec = MeasureSpec.makeMeasureSpec((int) mMaxWidth, MeasureSpec.AT_MOST);
            }
            maxWidth = widthSpec;
        }
        return maxWidth;
    }

    /**
     * Follows the same rules as the width, using the height percent, height reference and maximum
     * height. The cap test lists its operands in a different order, but the result is the same.
     */
    private int getMeasureHeight(int heightSpec) {
        int maxHeight;
        if (mHeightPercent < 1 && mHeightPercent > 0) {
            float respectHeight = getRespectSize(mHeightRespect);
            maxHeight = (int)(respectHeight * mHeightPercent);
            if (maxHeight > mMaxHeight && mMaxHeight > 0) {
                maxHeight = (int)mMaxHeight;
            }
            maxHeight = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        } else {
            int height = MeasureSpec.getSize(heightSpec);
            if (height > mMaxHeight && mMaxHeight > 0) {
                heightSpec = MeasureSpec.makeMeasureSpec((int) mMaxHeight, MeasureSpec.AT_MOST);
            }
            maxHeight = heightSpec;
        }
        return maxHeight;
    }


}
