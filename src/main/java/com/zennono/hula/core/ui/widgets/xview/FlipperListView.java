/*
 * A ListView whose touch-interception override only delegates to the superclass, so its touch
 * handling matches a plain ListView.
 */
package com.zennono.hula.core.ui.widgets.xview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class FlipperListView extends ListView {

    public FlipperListView(Context context) {
        super(context);
    }

    public FlipperListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlipperListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returns exactly what the superclass decides and adds no behaviour of its own.
        return super.onInterceptTouchEvent(ev);
    }
}
