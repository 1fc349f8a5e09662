/*
 * A RelativeLayout made square by measuring with one spec for both sides: height when
 * relativeSquareMode is 1, width otherwise. It reads its own SquareRelativeLayout styleable, not
 * SquareView, so the squareMode attribute used by the other square views has no effect here.
 */
package com.zennono.hula.core.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zennono.hula.core.R;

/**
 * 控件自适应正方形,需要定义属性 例如：relativeSquareMode = 1 按照高换算正方形
 *
 * <pre>
 *     <com.zennono.hula.core.ui.widgets.SquareRelativeLayout
 *          android:id="@+id/id"
 *          app:relativeSquareMode="1"
 *          ... />
 *
 * </pre>
 */

public class SquareRelativeLayout extends RelativeLayout {

    private int mSquareMode;

    public SquareRelativeLayout(Context context) {
        super(context);
        setValue(null);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setValue(attrs);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setValue(attrs);
    }

    private void setValue(AttributeSet attrs) {
        // With null attrs or no attribute set, mSquareMode is 0, the width-based mode.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.SquareRelativeLayout);
        mSquareMode = ta.getInt(R.styleable.SquareRelativeLayout_relativeSquareMode, 0);
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mSquareMode == 1) {
            // Example: exact specs of 300 wide and 200 high give 200 by 200 here and 300 by 300 in
            // the other branch.
            super.onMeasure(heightMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }
}
