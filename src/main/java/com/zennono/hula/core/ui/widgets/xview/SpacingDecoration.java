/*
 * Adds a gap of mSpace between the items of a linear RecyclerView, along the axis chosen by the
 * orientation. Which side of an item gets the gap depends only on its layout position. Without
 * edge, every item except position 0 gets the gap on its leading side, so gaps appear only between
 * items. With edge, every item gets the gap on its trailing side and position 0 also gets it on
 * its leading side, which pads both ends of the list. Reverse swaps the leading and trailing
 * sides. Settings are read on each offset query, so the setters apply from the next layout.
 */
package com.zennono.hula.core.ui.widgets.xview;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zennono.hula.core.utils.ApolloUtils;

public class SpacingDecoration extends RecyclerView.ItemDecoration {
    private int mSpace;
    private int mOrientation;
    private boolean mReverse;
    private boolean mEdge;

    /**
     * Uses a 1 px gap with no reverse and no edge padding.
     */
    public SpacingDecoration(int orientation) {
        this.mOrientation = orientation;
        this.mSpace = 1;
    }

    public SpacingDecoration(int space, int orientation) {
        this.mSpace = space;
        this.mOrientation = orientation;
        // Reverse is turned on only for a horizontal list when ApolloUtils.isRtl() is true, which
        // moves the between-item gap to the right side.
        this.mReverse = (this.mOrientation == LinearLayoutManager.HORIZONTAL) && ApolloUtils.isRtl();
    }

    /**
     * Reverse and edge are used as given, with no check of the layout direction.
     */
    public SpacingDecoration(int space, int orientation, boolean reverse, boolean edge) {
        this.mSpace = space;
        this.mOrientation = orientation;
        this.mReverse = reverse;
        this.mEdge = edge;
    }

    public void setSpace(int space) {
        this.mSpace = space;
    }

    public void setOrientation(int orientation) {
        this.mOrientation = orientation;
    }

    public void setReverse(boolean mReverse) {
        this.mReverse = mReverse;
    }

    public void setEdge(boolean edge) {
        this.mEdge = edge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Any orientation other than VERTICAL, including an unrecognised value, takes the
        // horizontal branch. Each branch writes only the two sides along its own axis.
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            if (!mReverse) {
                if (mEdge) {
                    outRect.top = 0;
                    outRect.bottom = mSpace;
                    // Example with space 10 and three items: positions 0, 1 and 2 get top/bottom
                    // of 10/10, 0/10 and 0/10. That leaves 10 px above the first item, between
                    // each pair, and below the last.
                    if (parent.getChildLayoutPosition(view) == 0) {
                        outRect.top = mSpace;
                    }
                } else {
                    outRect.top = 0;
                    outRect.bottom = 0;
                    // Example with space 10: positions 0, 1 and 2 get top 0, 10 and 10, so 10 px
                    // appears only between items.
                    if (parent.getChildLayoutPosition(view) != 0) {
                        outRect.top = mSpace;
                    }
                }
            } else {
                if (mEdge) {
                    outRect.top = mSpace;
                    outRect.bottom = 0;
                    // This mirrors the forward edge case: each item gets the gap below... rather,
                    // above it, and position 0 also gets it below.
                    if (parent.getChildLayoutPosition(view) == 0) {
                        outRect.bottom = mSpace;
                    }
                } else {
                    outRect.top = 0;
                    outRect.bottom = 0;
                    // Only items after position 0 get a gap, and it goes below them.
                    if (parent.getChildLayoutPosition(view) != 0) {
                        outRect.bottom = mSpace;
                    }
                }
            }
        } else {
            // The same four cases as the vertical branch, with left standing in for top and right
            // for bottom.
            if (!mReverse) {
                if (mEdge) {
                    outRect.left = 0;
                    outRect.right = mSpace;
                    if (parent.getChildLayoutPosition(view) == 0) {
                        outRect.left = mSpace;
                    }
                } else {
                    outRect.left = 0;
                    outRect.right = 0;
                    if (parent.getChildLayoutPosition(view) != 0) {
                        outRect.left = mSpace;
                    }
                }
            } else {
                if (mEdge) {
                    outRect.left = mSpace;
                    outRect.right = 0;
                    if (parent.getChildLayoutPosition(view) == 0) {
                        // Each item gets the gap on its left, and position 0 also gets it on its
                        // right.
                        outRect.right = mSpace;
                    }
                } else {
                    outRect.left = 0;
                    outRect.right = 0;
                    if (parent.getChildLayoutPosition(view) != 0) {
                        // Only items after position 0 get a gap, and it goes on their right.
                        outRect.right = mSpace;
                    }
                }
            }
        }
    }
}
