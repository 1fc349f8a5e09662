/*
 * Draws a rounded border with a horizontal two-colour gradient around a RelativeLayout, and can
 * also force the layout to be square. init reads the stroke width, radius, colours and square
 * mode, and sets up the paint. onSizeChanged rebuilds the gradient to span the current width.
 * onDraw strokes the round rectangle inset by half the stroke. Because onDraw runs before the
 * children are drawn, the border lies under any child that overlaps it.
 */
package com.zennono.hula.core.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zennono.hula.core.R;

public class BorderLayout extends RelativeLayout {

    private Paint mPaint;
    private Rect mRect;
    private RectF mRectF;
    /**
     * Half the stroke width. A stroke is centred on its path, so insetting by this keeps the whole
     * line inside the view; for example, an 8px border is inset by 4px.
     */
    private int mError;
    private int mRadius;
    /**
     * 0 means normal measuring, 1 means the height follows the width spec, and 2 means the width
     * follows the height spec.
     */
    private int mSquare;
    private int[] mColors;

    public BorderLayout(Context context) {
        super(context);
        init(context, null);
    }

    public BorderLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BorderLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BorderLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mColors = new int[2];
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BorderLayout);
        // The defaults are width 0, radius 1px and fully transparent colours 0, so nothing visible
        // is drawn unless the width and colours are set in XML.
        int bw = (int) ta.getDimension(R.styleable.BorderLayout_borderWidth, 0);
        mRadius = (int) ta.getDimension(R.styleable.BorderLayout_borderRadius, 1);
        mColors[0] = ta.getColor(R.styleable.BorderLayout_borderStartColor, 0);
        mColors[1] = ta.getColor(R.styleable.BorderLayout_borderEndColor, 0);
        mSquare = ta.getInt(R.styleable.BorderLayout_SquareLayout, 0);
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(bw);
        mRect = new Rect();
        mRectF = new RectF();
        mError = bw / 2;
        ta.recycle();
        setWillNotDraw(false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int partWidth = getMeasuredWidth();
        Shader shader = new LinearGradient(0, 0, partWidth, 0,
                mColors, null, Shader.TileMode.CLAMP);
        mPaint.setShader(shader);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A ViewGroup skips onDraw unless it draws; init clears that flag, so the border is drawn
        // with or without a background.
        if (getMeasuredWidth() > 0) {
            canvas.save();
            canvas.getClipBounds(mRect);
            // Shrinks the clip bounds by half the stroke on every side before drawing, as
            // described for mError.
            mRect.inset(mError, mError);
            mRectF.set(mRect);
            canvas.drawRoundRect(mRectF, mRadius, mRadius, mPaint);
            canvas.restore();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the same spec for both axes makes RelativeLayout measure with equal constraints;
        // with mode 1 and a 300px exact width the layout also becomes 300px high.
        switch (mSquare) {
            case 1:
                super.onMeasure(widthMeasureSpec, widthMeasureSpec);
                break;
            case 2:
                super.onMeasure(heightMeasureSpec, heightMeasureSpec);
                break;
            default:
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                break;
        }
    }

}
