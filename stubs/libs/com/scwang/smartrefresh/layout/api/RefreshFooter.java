/*
 * Stands in for com.scwang.smartrefresh.layout.api.RefreshFooter of SmartRefreshLayout
 * (not served by any registry): part of a small working pull-to-refresh layout, called
 * members only.
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter extends RefreshInternal {

    /**
     * @return whether the footer shows the no-more-data state itself
     */
    boolean setNoMoreData(boolean noMoreData);
}
