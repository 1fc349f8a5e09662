/*
 * Callback that XSwipeLayout calls from onLoadMore when loading more is triggered.
 */
package com.zennono.hula.core.ui.widgets.swipe2;

public interface XSwipeLoadMoreListener {
    void onSwipeLoadMore();
}
