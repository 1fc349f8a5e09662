/*
 * A text view made square: onMeasure hands the superclass the height spec for both sides when
 * squareMode from the SquareView styleable is 1, and the width spec for both otherwise.
 */
package com.zennono.hula.core.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.zennono.hula.core.R;

/**
 * 控件自适应正方形,需要定义属性 例如：squareMode = 1 按照高换算正方形
 *
 * <pre>
 *
 *     <com.zennono.hula.core.ui.widgets.SquareTextView
 *         app:squareMode="1"
 *          ... />
 *
 * </pre>
 */

public class SquareTextView extends AppCompatTextView {
    private int mode;

    public SquareTextView(Context context) {
        super(context);
        setValue(null);
    }

    public SquareTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setValue(attrs);
    }

    public SquareTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setValue(attrs);
    }

    private void setValue(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.SquareView);
        // Null attrs or no attribute gives 0, the width-based mode.
        mode = ta.getInt(R.styleable.SquareView_squareMode, 0);
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mode == 1) {
            // The text is measured and laid out inside the squared size; with exact specs 300 wide
            // and 200 high, mode 1 gives 200 by 200.
            super.onMeasure(heightMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }
}
