/*
 * Wraps one item view and stores itself in the view's tag, which CommonAdapterObserver reads back
 * to rebind existing children.
 */
package com.zennono.hula.core.ui.widgets.adapter;

import android.view.View;

import com.zennono.hula.core.R;

/**
 * ViewHolder基类
 * */
public class CommonViewHolder {

    public View mItemView;

    public CommonViewHolder(View itemView) {
        this.mItemView = itemView;
        mItemView.setTag(R.id.view_holder, this);
    }

    public void load() {

    }

}
