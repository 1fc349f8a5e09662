/*
 * Stands in for com.scwang.smartrefresh.layout.api.RefreshKernel of SmartRefreshLayout
 * (not served by any registry): part of a small working pull-to-refresh layout, called
 * members only.
 */
package com.scwang.smartrefresh.layout.api;

/**
 * The layout as its header and footer see it; they call nothing on it here.
 */
public interface RefreshKernel {
}
