/*
 * Draws a vertical strip of index labels and turns touches on it into row selections. onDraw
 * splits the height inside the top and bottom padding into equal rows, one per entry of
 * mIndexNames, and highlights the row equal to mIndex. onTouchEvent maps the touch y onto the same
 * rows; each time the row changes it stores mIndex, shows the label in the bound tip view and
 * calls the listener. Up or cancel sets mIndex to -1 and hides the tip.
 */
package com.zennono.hula.core.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 拨号联系人侧边索引栏
 */
public class SlideIndexBar extends View {

    /**
     * Labels from top to bottom; the array length is the row count that both onDraw and
     * onTouchEvent divide the height by. An empty array draws nothing and no touch selects a row.
     */
    private String[] mIndexNames = new String[]{"↑", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    // 画笔就只有一个，每次绘制完毕之后要重置画笔
    private Paint mPaint = new Paint();

    // 默认字体的大小
    private int mTextSize = 24;
    // 字体样式
    private Typeface mTypeface = Typeface.DEFAULT;
    // 默认字体的颜色
    private int mTextColor = 0XFF000000;
    // 选中状态下字体的默认颜色
    private int mTextColor2 = 0XFF000000;
    // 默认的背景颜色
    private int mBackground = 0;
    // 滑动状态下的背景颜色
    private int mBackground2 = Color.parseColor("#4D000000");
    // 当前选中的索引
    private int mIndex;

    /**
     * Optional tip that shows the current label during a drag; left alone when null.
     */
    private TextView mTipView;
    private OnIndexChangeListener mListener;


    public SlideIndexBar(Context context) {
        super(context);
    }

    public SlideIndexBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideIndexBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SlideIndexBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Returns the array the view draws from, not a copy.
     */
    public String[] getIndexNames() {
        return mIndexNames;
    }

    /**
     * mIndex is kept as is, so if it lies past the new array's end no row is highlighted until a
     * touch picks one.
     */
    public void setIndexNames(String[] mIndexNames) {
        this.mIndexNames = mIndexNames;
    }

    public void setTextSize(int mTextSize) {
        this.mTextSize = mTextSize;
    }

    public void setTypeface(Typeface mTypeface) {
        this.mTypeface = mTypeface;
    }

    public void setTextColor(int mTextColor) {
        this.mTextColor = mTextColor;
    }

    public void setTextColor2(int mTextColor2) {
        this.mTextColor2 = mTextColor2;
    }

    /**
     * Applied only by onTouchEvent on ACTION_UP or ACTION_CANCEL, not at construction.
     */
    public void setBackground(int mBackground) {
        this.mBackground = mBackground;
    }

    public void setBackground2(int mBackground2) {
        this.mBackground2 = mBackground2;
    }

    public void setOnIndexChangeListener(OnIndexChangeListener listener) {
        this.mListener = listener;
    }

    public void bind(TextView tipView) {
        this.mTipView = tipView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int paddingT = getPaddingTop();
        int paddingB = getPaddingBottom();
        // 每个自定义View的宽度
        float width = getWidth();
        // 每个View的高度
        float height = getHeight() - paddingT - paddingB;
        // 索引数量
        int count = mIndexNames.length;
        // 单个索引占的高度
        float indexHeight = height / count;

        // 下面开始绘制
        for (int i = 0; i < count; i++) {
            mPaint.setColor(mTextColor);
            mPaint.setTypeface(mTypeface);
            mPaint.setAntiAlias(true);
            mPaint.setTextSize(mTextSize);

            // mIndex starts at 0, so the first row is highlighted before any touch; the -1 set on
            // release matches no row.
            if (i == mIndex) {
                mPaint.setColor(mTextColor2);
                mPaint.setFakeBoldText(true);
            }

            // 为了使每个索引文字显示在中间位置
            float indexW = width / 2 - mPaint.measureText(mIndexNames[i]) / 2;

            // x centres the label: width 40 and a 10 px label give 40/2 - 10/2 = 15. y is the
            // baseline, placed at the row's midpoint: 560 px of padded height over 28 labels gives
            // 20 px rows, so row 3 gets paddingT + 60 + 10.
            canvas.drawText(mIndexNames[i], indexW, paddingT + i * indexHeight + indexHeight / 2, mPaint);

            // Clears the selected colour and fake bold so they don't carry into the next row; each
            // pass sets the paint up again.
            mPaint.reset();

            // 重新绘制
            invalidate();
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Example: padding 10 top and bottom and height 580 leave 560 px for 28 rows; y = 95 gives
        // (95 - 10) / 560 * 28 = 4.25, cast to row 4, label D. The cast truncates toward zero, so
        // results between -1 and 0 become row 0.
        float y = event.getY();

        // 索引数量
        int count = mIndexNames.length;
        // The row comes from the padded drawing area, matching onDraw. Touches
        // above the top give negative values, and those are dropped below.
        int index = (int) ((y - getPaddingTop()) / (getHeight() - getPaddingTop() - getPaddingBottom()) * count);

        // 抬起或取消时恢复默认背景并取消选中
        if (action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL) {
            setBackgroundColor(mBackground);

            // 取消选中，恢复默认的文字颜色
            mIndex = -1;

            invalidate();

            if (mTipView != null) {
                mTipView.setVisibility(INVISIBLE);
            }
        } else {
            // Every event other than up or cancel, including repeated moves, sets the touch
            // background.
            setBackgroundColor(mBackground2);

            // 索引相同的时候，不重绘，减少性能消耗
            if (mIndex != index) {
                // Rows beyond either end are ignored, so dragging past the strip keeps the last
                // valid selection.
                if (index >= 0 && index < count) {
                    mIndex = index;

                    // 重绘
                    invalidate();

                    String word = mIndexNames[mIndex];
                    if (mTipView != null) {
                        mTipView.setText(word);
                        mTipView.setVisibility(VISIBLE);
                    }

                    // Called once per change of row, with the row number and its label.
                    if (mListener != null) {
                        mListener.onIndexChanged(mIndex, word);
                    }
                }
            }
        }

        // Returning true consumes the gesture, so the view keeps receiving its move and up events.
        return true;
    }

    /**
     * 选中索引监听事件
     */
    public interface OnIndexChangeListener {
        void onIndexChanged(int index, String word);
    }
}
