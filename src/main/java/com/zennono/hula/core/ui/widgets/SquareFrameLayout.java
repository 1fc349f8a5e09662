/*
 * A FrameLayout that measures itself as a square by handing one of its two measure specs to the
 * superclass as both width and height. The squareMode attribute of the SquareView styleable, read
 * once at construction, picks the side: 1 uses the height spec, and any other value, including the
 * default 0, uses the width spec.
 */
package com.zennono.hula.core.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zennono.hula.core.R;

/**
 * 控件自适应正方形,需要定义属性 例如：squareMode = 1 按照高换算正方形
 *
 * <pre>
 *
 *     <com.zennono.hula.core.ui.widgets.SquareFrameLayout
 *         app:squareMode="1"
 *          ... />
 *
 * </pre>
 */

public class SquareFrameLayout extends FrameLayout {

    private int mode;

    public SquareFrameLayout(@NonNull Context context) {
        super(context);
        setValue(null);
    }

    public SquareFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setValue(attrs);
    }

    public SquareFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setValue(attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SquareFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setValue(attrs);
    }

    private void setValue(AttributeSet attrs) {
        // With null attrs, as from the one-argument constructor, squareMode stays at its default
        // 0; recycle releases the array once it is read.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.SquareView);
        mode = ta.getInt(R.styleable.SquareView_squareMode, 0);
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mode == 1) {
            // Example: exact specs of 300 wide and 200 high measure 200 by 200 in mode 1 and 300
            // by 300 otherwise.
            super.onMeasure(heightMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }
}
