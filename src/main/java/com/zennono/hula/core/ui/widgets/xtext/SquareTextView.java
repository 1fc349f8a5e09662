/*
 * A text view measured as a square: one dimension's measure spec is passed as both width and
 * height, so the other side follows it. The squareMode attribute picks the driving side, where 1
 * means height and any other value, 0 by default, means width.
 */
package com.zennono.hula.core.ui.widgets.xtext;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.zennono.hula.core.R;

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

    public SquareTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setValue(attrs);
    }

    private void setValue(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.SquareView);
        // squareMode is read once at construction; there is no setter, so it cannot change later.
        mode = typedArray.getInt(R.styleable.SquareView_squareMode, 0);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        if (mode == 1) {//根据高度
            super.onMeasure(heightMeasureSpec, heightMeasureSpec);
        } else {//根据宽度
            // For example, a width spec of exactly 100 px measures the view as 100 x 100, whatever
            // height was offered.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }
}
