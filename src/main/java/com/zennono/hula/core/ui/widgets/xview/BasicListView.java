/*
 * A ListView that measures its height against an effectively unbounded AT_MOST spec, so it sizes
 * itself to all of its rows. Exceptions thrown during its layout are printed and dropped.
 */
package com.zennono.hula.core.ui.widgets.xview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class BasicListView extends ListView {
    public BasicListView(Context context) {
        super(context);
    }

    public BasicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BasicListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void layoutChildren() {
        // If the superclass layout throws, the failure is printed and not passed on.
        try {
            super.layoutChildren();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is discarded. MAX_VALUE >> 2 fits within the MeasureSpec size
        // bits, and AT_MOST lets the list grow to the height of every row.
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
