/*
 * Stands in for com.scwang.smartrefresh.layout.constant.RefreshState of SmartRefreshLayout
 * (not served by any registry): part of a small working pull-to-refresh layout, called
 * members only.
 */
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    /**
     * The library also has canceled, released and two-level states.
     */
    None,
    PullDownToRefresh,
    ReleaseToRefresh,
    Refreshing,
    RefreshFinish,
    PullUpToLoad,
    ReleaseToLoad,
    Loading,
    LoadFinish
}
