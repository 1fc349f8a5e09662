/*
 * Stands in for com.scwang.smartrefresh.layout.constant.SpinnerStyle of SmartRefreshLayout
 * (not served by any registry): part of a small working pull-to-refresh layout, called
 * members only.
 */
package com.scwang.smartrefresh.layout.constant;

/**
 * How a footer moves while the content is pulled: along with the content, or fixed behind it.
 */
public enum SpinnerStyle {
    /**
     * The library also has Scale, FixedFront and MatchLayout.
     */
    Translate,
    FixedBehind
}
