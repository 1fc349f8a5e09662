/*
 * Pads every RecyclerView item by the same space on all four sides. Neighbouring items are
 * therefore separated by twice that space, and the outer items by once that space from the list
 * edge.
 */
package com.zennono.hula.core.ui.widgets.xview;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpaceDecoration extends RecyclerView.ItemDecoration {
    private int mSpace;

    public GridSpaceDecoration(int space) {
        this.mSpace = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The superclass call is made first, and then all four sides are overwritten.
        super.getItemOffsets(outRect, view, parent, state);
        outRect.left = mSpace;
        outRect.bottom = mSpace;
        outRect.right = mSpace;
        outRect.top = mSpace;
    }
}
