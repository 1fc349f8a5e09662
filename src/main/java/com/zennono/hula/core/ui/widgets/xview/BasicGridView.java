/*
 * A GridView that measures at the full height of its content and does not crash when laying out
 * its children fails. The incoming height spec is always replaced with a very large AT_MOST spec,
 * so the grid reports the combined height of all its rows rather than fitting the parent's height.
 * Any exception from the superclass layout is printed and dropped.
 */
package com.zennono.hula.core.ui.widgets.xview;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.GridView;

public class BasicGridView extends GridView {
    public BasicGridView(Context context) {
        super(context);
    }

    public BasicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BasicGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BasicGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void layoutChildren() {
        // If the superclass layout throws, the exception is printed and swallowed, and the grid
        // may be left partly laid out for that pass.
        try {
            super.layoutChildren();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting Integer.MAX_VALUE right by two keeps the size inside the bits a MeasureSpec
        // reserves for size, so it cannot spill into the mode bits. The parent's heightMeasureSpec
        // is ignored entirely.
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
