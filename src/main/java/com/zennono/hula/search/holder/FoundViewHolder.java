/*
 * Shows a fixed row whose layout carries all its content. bind sets nothing, and a click anywhere
 * on the row reports ON_FOUND_ITEM_CLICK through onViewAction.
 */
package com.zennono.hula.search.holder;

import android.view.View;

import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.search.adapter.SearchAction;

public class FoundViewHolder extends BaseViewHolder<ViewData> implements View.OnClickListener {

    public FoundViewHolder(View itemView, SimpleViewListener listener) {
        super(itemView, listener);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        onViewAction(SearchAction.ON_FOUND_ITEM_CLICK);
    }

    @Override
    public void bind(ViewData viewData, int position) {

    }
}
