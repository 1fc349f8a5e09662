/*
 * Draws a single filled or outlined triangle that spans the view's full width. Its apex sits at a
 * horizontal position on the top edge, or on the bottom edge when up is false. Its other two
 * corners sit on the left and right edges at chosen heights. Each of the three positions comes
 * from XML attributes and is read either as pixels or as hundredths of the view size, depending on
 * its mode. onDraw recomputes every coordinate from the current width and height on each draw, so
 * the shape follows resizes.
 */
package com.zennono.hula.core.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;

import com.zennono.hula.core.R;

public class TriangleView extends View {

    /**
     * Any mode value other than MODE_PX is treated as percent in onDraw, since it only checks for
     * MODE_PX.
     */
    public static final int MODE_PX = 0;
    public static final int MODE_PERCENT = 1;

    /** 画笔 */
    private Paint mPaint;

    /** 路径 */
    private Path mPath;

    /** 是否绘制空心 */
    private boolean stroke;

    /** 是否向上 */
    private boolean up;

    /** 画笔颜色 */
    @ColorInt
    private int mPaintColor;

    /** 画笔笔触宽度 */
    private int mPaintStroke;


    /** 顶点位置 */
    private int topPosition;

    /** 顶点位置 模式 */
    private int topPositionMode;

    /** 左边位置 */
    private int leftPosition;

    /** 左边位置 模式 */
    private int leftPositionMode;

    /** 右边位置 */
    private int rightPosition;

    /** 右边位置 模式 */
    private int rightPositionMode;

    /**
     * These are refreshed at the start of every onDraw and carry nothing between draws.
     */
    private float width, height; //控件宽高
    private float widthPercent, heightPercent; //每百分占的尺寸

    //顶点位置 绘制基准
    private float topX, topY;
    // 左边Y，右边Y 绘制基准
    private float leftY, rightY;

    /**
     * A view created in code keeps the defaults: a filled black triangle pointing up, with all
     * positions at 0.
     */
    public TriangleView(Context context) {
        super(context);
        setDefaultValue();
    }

    public TriangleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setDefaultValue();
        // Defaults are set first; attributes missing from XML then take the fallback values passed
        // to the TypedArray getters.
        setCustomValue(attrs);
    }

    public TriangleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setDefaultValue();
        setCustomValue(attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TriangleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setDefaultValue();
        setCustomValue(attrs);
    }

    /**
     * 设置默认值
     * */
    private void setDefaultValue() {
        mPaint = new Paint();
        mPath = new Path();

        topPositionMode = MODE_PX;
        topPosition = 0;

        leftPositionMode = MODE_PX;
        leftPosition = 0;

        rightPositionMode = MODE_PX;
        rightPosition = 0;

        up = true;

        mPaintColor = Color.BLACK;
        mPaintStroke = 1;
        stroke = false;
    }

    /**
     * 设置自定义值
     * */
    private void setCustomValue(AttributeSet attrs) {
        //获取图片设置属性
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.TriangleView);
        up = typedArray.getBoolean(R.styleable.TriangleView_triangleIsUp, true);
        mPaintColor = typedArray.getColor(R.styleable.TriangleView_triangleColor, Color.BLACK);
        // With no triangleStroke attribute the width is 0 here, not the 1 from setDefaultValue,
        // and Paint draws width 0 as a one-pixel hairline.
        mPaintStroke = typedArray.getInt(R.styleable.TriangleView_triangleStroke, 0);
        stroke = typedArray.getBoolean(R.styleable.TriangleView_triangleIsStroke, false);

        // Positions are read as ints, so percent values are whole percentages.
        topPosition = typedArray.getInt(R.styleable.TriangleView_triangleTp, 0);
        topPositionMode = typedArray.getInt(R.styleable.TriangleView_triangleTpMode, 0);

        leftPosition = typedArray.getInt(R.styleable.TriangleView_triangleLp, 0);
        leftPositionMode = typedArray.getInt(R.styleable.TriangleView_triangleLpMode, 0);

        rightPosition = typedArray.getInt(R.styleable.TriangleView_triangleRp, 0);
        rightPositionMode = typedArray.getInt(R.styleable.TriangleView_triangleRpMode, 0);
        // The TypedArray must be recycled once read and must not be used afterwards.
        typedArray.recycle();
    }

    /**
     * 设置是否向上
     * */
    public void setUp(boolean up) {
        // Takes effect at the next draw, because this setter does not request one.
        this.up = up;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //设置抗锯齿
        mPaint.setAntiAlias(true);
        //设置画笔颜色
        mPaint.setColor(mPaintColor);
        //设置画笔样式
        if (stroke) {
            mPaint.setStyle(Paint.Style.STROKE);
            // Stroke width only matters for the outlined style; the fill style ignores it.
            mPaint.setStrokeWidth(mPaintStroke);
        } else {
            mPaint.setStyle(Paint.Style.FILL);
        }

        //控件宽高
        width = getWidth();
        height = getHeight();
        //获取百分比
        widthPercent = width / 100;
        heightPercent = height / 100;
        // Example: width 200 with topPosition 50 gives topX 50 in pixel mode and 2 * 50 = 100 in
        // percent mode.
        topX = topPositionMode == MODE_PX ? topPosition : widthPercent * topPosition;
        topY = up ? 0 : height;
        // Side heights are measured from the top whichever way the triangle points; with up true
        // and both sides at 100 percent, the base lies along the bottom edge.
        leftY = leftPositionMode == MODE_PX ? leftPosition : heightPercent * leftPosition;
        rightY = rightPositionMode == MODE_PX ? rightPosition : heightPercent * rightPosition;

        //定位，清除上次绘制的路径
        mPath.reset();
        mPath.moveTo(topX, topY);
        mPath.lineTo(0, leftY);
        mPath.lineTo(width, rightY);
        mPath.close();
        //绘制三角形
        canvas.drawPath(mPath, mPaint);
    }

}
