/*
 * Callback that the three text menus call with a tapped row's index and text.
 */
package com.zennono.hula.core.ui.widgets.menu;

/**
 * 菜单选项点击事件的回调。
 */

public interface OnMenuItemClickListener {
    public abstract void onItemClick(int position, String item);
}
