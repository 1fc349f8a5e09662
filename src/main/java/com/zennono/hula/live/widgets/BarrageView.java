/*
 * A FrameLayout for barrage content that measures its width without the parent's limit, so
 * children are measured at their full width and the parent clips them.
 */
package com.zennono.hula.live.widgets;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BarrageView extends FrameLayout {
    public BarrageView(Context context) {
        super(context);
    }

    public BarrageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BarrageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BarrageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec becomes AT_MOST Integer.MAX_VALUE >> 2. A MeasureSpec keeps its mode in
        // the top two bits, and the shift keeps the size inside the remaining bits. Children are
        // measured as wide as they want, and the layout's own width becomes its widest child. The
        // height spec passes through unchanged.
        super.onMeasure(MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST),
                heightMeasureSpec);
    }
}
