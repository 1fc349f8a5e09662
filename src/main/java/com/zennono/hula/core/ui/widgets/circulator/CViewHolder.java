/*
 * Holds the content view of one carousel page; ViewCirculator adds this view to the pager and
 * removes it as pages are created and destroyed.
 */
package com.zennono.hula.core.ui.widgets.circulator;

import android.view.View;

/**
 * 多功能ViewPager ViewHolder基类
 * */
public class CViewHolder {

    /** 内容View */
    private View contentView;

    public CViewHolder(View contentView) {
        this.contentView = contentView;
    }

    public View getContentView() {
        return contentView;
    }
}
