/*
 * Keeps a fixed width-to-height ratio set from XML by widthRatio and heightRatio. With
 * fixedOrientation 0, the height is derived from the measured width. Any other orientation value
 * derives the width from the measured height instead. The values are read once, at construction,
 * and no setters exist.
 */
package com.zennono.hula.core.ui.widgets.ximage;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.zennono.hula.core.R;

/**
 * 适用有固定显示方向的图片显示
 */

public class HImageView extends RoundedImageView {
    private float mRatio;
    private int mOrientation;

    public HImageView(Context context) {
        super(context);
        init(null);
    }

    public HImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public HImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        TypedArray array = this.getContext().obtainStyledAttributes(attrs, R.styleable.HImageView);
        int widthRatio = array.getInt(R.styleable.HImageView_widthRatio, 0);
        int heightRatio = array.getInt(R.styleable.HImageView_heightRatio, 0);
        this.mOrientation = array.getInt(R.styleable.HImageView_fixedOrientation, 0);
        // A ratio of 16:9 gives about 1.78, so a width of 320 yields a height of 180.
        this.mRatio = (widthRatio * 1.0f) / heightRatio;
        array.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.mOrientation == 0) {
            // In orientation 0 the height spec is replaced with an exact size, and the width spec
            // passes through unchanged.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(widthMeasureSpec) / this.mRatio), MeasureSpec.EXACTLY));
        } else {
            // In any other orientation the width spec is replaced with an exact size, and the
            // height spec passes through unchanged.
            super.onMeasure(MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(heightMeasureSpec) * this.mRatio), MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }
}
