/*
 * Makes the image square by passing one measure spec for both dimensions. Mode 0 uses the width
 * spec and mode 1 the height spec. Any other mode measures normally.
 */
package com.zennono.hula.core.ui.widgets.ximage;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.zennono.hula.core.R;

public class SquareImageView extends XImageView {
    /**
     * This stays 0 when the view is built from code with only a Context, since that constructor
     * does not call init.
     */
    private int mMode = 0;

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.SquareImageView);
        mMode = typedArray.getInt(R.styleable.SquareView_squareMode, 0);
        typedArray.recycle();
    }

    public void setMode(int mode){
        // Changing the mode does not ask for a new layout, so the new shape shows at the next
        // measure pass.
        this.mMode = mode;

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        switch (mMode) {
            case 0:
                // The width spec is reused as the height spec, so the height follows the width.
                super.onMeasure(widthMeasureSpec, widthMeasureSpec);
                break;
            case 1:
                super.onMeasure(heightMeasureSpec, heightMeasureSpec);
                break;
            default:
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                break;
        }
    }
}
