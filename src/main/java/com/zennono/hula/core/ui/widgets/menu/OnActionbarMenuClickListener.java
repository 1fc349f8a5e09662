/*
 * Single-method callback that hands the tapped View to its implementer.
 */
package com.zennono.hula.core.ui.widgets.menu;

import android.view.View;

/**
 * 自定义ActionBar的操作菜单选项点击事件的回调。
 */
public interface OnActionbarMenuClickListener {
    public abstract void onActionbarMenuClick(View view);
}
