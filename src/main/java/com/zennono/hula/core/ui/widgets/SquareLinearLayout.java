/*
 * A LinearLayout made square the same way: onMeasure passes the height spec for both sides when
 * squareMode is 1, and the width spec for both otherwise, with the mode read once at construction
 * from the SquareView styleable.
 */
package com.zennono.hula.core.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zennono.hula.core.R;

/**
 * 控件自适应正方形,需要定义属性 例如：squareMode = 1 按照高换算正方形
 *
 * <pre>
 *
 *     <com.zennono.hula.core.ui.widgets.SquareLinearLayout
 *         app:squareMode="1"
 *          ... />
 *
 * </pre>
 */

public class SquareLinearLayout extends LinearLayout {

    private int mode;

    public SquareLinearLayout(Context context) {
        super(context);
        setValue(null);
    }

    public SquareLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setValue(attrs);
    }

    public SquareLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setValue(attrs);
    }

    private void setValue(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.SquareView);
        // Null attrs or a missing attribute gives 0, the width-based mode.
        mode = ta.getInt(R.styleable.SquareView_squareMode, 0);
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mode == 1) {
            // Children are laid out within the squared spec; with exact specs 300 wide and 200
            // high, mode 1 yields 200 by 200.
            super.onMeasure(heightMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }
}
