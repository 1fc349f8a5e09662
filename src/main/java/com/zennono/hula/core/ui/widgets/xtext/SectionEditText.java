/*
 * Draws a fixed row of input cells, six by default, for code or password style entry.
 * onTextChanged stores the text length and invalidates. onDraw then paints a background over the
 * normal text, a border for each cell and one mark per typed character at the cell centers.
 * setCustomStyle and setRectColor change the look and redraw. init creates the three paints once
 * and every frame reuses them.
 */
package com.zennono.hula.core.ui.widgets.xtext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;

import com.zennono.hula.core.utils.CompatUtils;
import com.zennono.hula.core.utils.ScreenUtils;

public class SectionEditText extends XEditText {
    public class DrawStyle {
        public static final int CIRCLE = 1;
        public static final int POINT = 2;
        public static final int TEXT = 3;
    }
    /**
     * Selects which mark onDraw puts in each filled cell: a circle, a point or the character
     * itself.
     */
    private int mDrawStyle = DrawStyle.CIRCLE;

    public class BorderStyle {
        public static final int RECT = 1;
        public static final int BOTTOM = 2;
        public static final int DIVIDER = 3;
    }
    /**
     * Selects the cell border that onDraw draws: a full outline or a line along the bottom.
     */
    private int mBorderStyle = BorderStyle.BOTTOM;

    @ColorInt
    private int mBackColor = Color.WHITE;//外背景
    @ColorInt
    private int mCenterColor = Color.BLACK;//中心图形颜色
    @ColorInt
    private int mRectColor = Color.BLACK;//边框:密码框颜色
    private Paint mBackPaint;
    private Paint mCenterPaint;
    private Paint mRectPaint;
    private String mCenterText = null;//密码

    /**
     * Set from the current text length in onTextChanged; onDraw draws marks in this many cells,
     * from the left.
     */
    private int mInputLength;
    /**
     * The number of cells; the width is split evenly among them.
     */
    private int mMaxLength = 6;

    private int mCenterSize = 10;//圆形半径
    private int mVerticalPadding = 2;//密码框关于y轴对称 [mVerticalPadding,getHeight() - mVerticalPadding]
    private int mCellSpacing = 0;//密码框间距
    private int mBorderSize = 0;//分割线大小
    /**
     * One rect reused for every cell, so onDraw does not allocate while drawing.
     */
    private Rect mRect;


    public SectionEditText(Context context) {
        super(context);
        init();
    }

    public SectionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SectionEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setBackground() {

    }

    public void setPadding() {

    }

    /**
     * rectStyle is a color resource id, resolved through CompatUtils, not a color value; cellSpace
     * is in pixels. It relies on mRectPaint, which init creates in every constructor.
     */
    public void setCustomStyle(int drawStyle,int borderStyle,int cellSpace,int rectStyle) {
        this.mDrawStyle = drawStyle;
        this.mBorderStyle = borderStyle;
        this.mCellSpacing = cellSpace;
        this.mRectColor = CompatUtils.getColor(getContext(),rectStyle);
        this.mRectPaint.setColor(mRectColor);
        invalidate();
    }

    public void setBottomLine() {
    }

    /**
     * Takes a color resource id and resolves it before setting the border paint.
     */
    public void setRectColor(int color) {
        mRectColor = CompatUtils.getColor(getContext(),color);
        mRectPaint.setColor(mRectColor);
        invalidate();
    }

    public void init() {
        // The cursor is hidden because the cells show the input instead.
        this.setCursorVisible(false);//隐藏光标
        this.mRect = new Rect();
        // The bottom border line is 1 dp thick, converted to pixels once.
        this.mBorderSize = ScreenUtils.dipToPx(getContext(),1);

        mBackPaint = new Paint();
        mBackPaint.setColor(mBackColor);
        mCenterPaint = new Paint();
        mCenterPaint.setColor(mCenterColor);
        mCenterPaint.setStyle(Paint.Style.FILL);
        mCenterPaint.setAntiAlias(true);
        mRectPaint = new Paint();
        mRectPaint.setColor(mRectColor);
        mRectPaint.setStyle(Paint.Style.STROKE);
        mRectPaint.setAntiAlias(true);
    }

    /**
     * setText("") triggers onTextChanged, which resets mInputLength to 0, so the next draw shows
     * empty cells.
     */
    public void clearText() {
        this.setText("");
        invalidate();
    }

    public void deleteText() {

    }

    public void inputText() {

    }

    public void setListener() {

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw runs first, and the full-size background rect then paints over the plain
        // text it drew.
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        //背景
        canvas.drawRect(0, 0, width, height, mBackPaint);

        // The width minus the gaps is divided by the cell count: width 600, spacing 12 and 6 cells
        // give (600 - 60) / 6 = 90 px. Integer division can leave a few pixels unused at the
        // right.
        int cellWidth = (width - mCellSpacing * (mMaxLength-1)) / mMaxLength;

        //图形
        for (int i = 0; i < mMaxLength; i++) {
            //子格子宽高
            int left = i*(mCellSpacing + cellWidth);
            // Cell i starts after i cells and i gaps: with 90 px cells and 12 px gaps, cell 2 runs
            // from 204 to 294.
            int right = left + cellWidth;
            mRect.left = left;
            mRect.top = mVerticalPadding;
            mRect.right = right;
            // The cells are inset by mVerticalPadding at the top and bottom, so they stay
            // symmetric about the vertical center.
            mRect.bottom = height - mVerticalPadding;
            switch (mBorderStyle) {
                case BorderStyle.RECT :
                    // The style is reset each time because the BOTTOM case switches the shared
                    // paint to FILL.
                    mRectPaint.setStyle(Paint.Style.STROKE);
                    //设置空心矩形边框
                    canvas.drawRect(mRect, mRectPaint);
                    break;
                case BorderStyle.BOTTOM :
                    mRectPaint.setStyle(Paint.Style.FILL);
                    // The bottom line is drawn along the cell's lower inset edge, with the 1 dp
                    // thickness set in init.
                    mRectPaint.setStrokeWidth(mBorderSize);
                    //设置底部分割线
                    canvas.drawLine(mRect.left,mRect.bottom,mRect.right,mRect.bottom,mRectPaint);
                    break;
            }
        }

        //绘制图形
        for (int i = 0; i < mInputLength; i++) {
            // The mark goes at the center of cell i: for 90 px cells, cell 0 is at x = 45 and cell
            // 1 at x = 147, with y at half the height.
            int x = i*(mCellSpacing + cellWidth) + cellWidth / 2;
            int y = height / 2;
            switch (mDrawStyle) {
                case DrawStyle.CIRCLE:
                    canvas.drawCircle(x, y, mCenterSize, mCenterPaint);
                    break;
                case DrawStyle.POINT:
                    canvas.drawPoint(x, y, mCenterPaint);
                    break;
                // Draws the fixed mCenterText when one is set, or the typed character at i
                // otherwise. drawText treats y as the baseline, so the glyph sits above the center
                // line.
                case DrawStyle.TEXT:
                    if (null != mCenterText) {
                        canvas.drawText(mCenterText, x, y, mCenterPaint);
                    } else {
                        canvas.drawText(getText().toString().substring(i, i + 1), x, y, mCenterPaint);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int lengthBefore, final int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        String data = text.toString();
        // The whole text length is stored, and the redraw picks up the new number of marks.
        mInputLength = data.length();
        invalidate();
    }
}
