package com.zennono.hula.core.ui.widgets.xview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * LinearLayoutManager for lists whose data changes faster than layout passes (live room
 * messages and guests): a layout pass that finds the adapter out of step with the last notify is
 * dropped instead of crashing; the next notify lays the list out again.
 */
public class ALinearLayoutManager extends LinearLayoutManager {

    public ALinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Only IndexOutOfBoundsException is swallowed; other failures still throw. The children
        // keep their previous layout until the next pass.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
