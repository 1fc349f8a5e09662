/*
 * Callback that XSwipeLayout calls from onRefresh when a pull-to-refresh starts.
 */
package com.zennono.hula.core.ui.widgets.swipe2;

public interface XSwipeRefreshListener {
    void onSwipeRefresh();
}
