/*
 * Pads each RecyclerView item with one value on its left and right and another on its top and
 * bottom, so gaps between neighbours are twice each value.
 */
package com.zennono.hula.core.ui.widgets.xview;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpaceDecoration2 extends RecyclerView.ItemDecoration {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    private int mHorizontal;
    private int mVertical;

    /**
     * For example, (8, 4) gives a 16 px gap between columns, an 8 px gap between rows, and 8 px or
     * 4 px along the outer edges.
     */
    public GridSpaceDecoration2(int horizontal, int vertical) {
        this.mHorizontal = horizontal;
        this.mVertical = vertical;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.left = mHorizontal;
        outRect.right = mHorizontal;
        outRect.bottom = mVertical;
        outRect.top = mVertical;
    }
}
