/*
 * A holder for rows with nothing to bind: bind does nothing and no click listener is set, so the
 * inflated layout shows as is.
 */
package com.zennono.hula.search.holder;

import android.view.View;

import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;

public class DividerViewHolder extends BaseViewHolder<ViewData> {

    public DividerViewHolder(View itemView, SimpleViewListener listener) {
        super(itemView, listener);
    }

    @Override
    public void bind(ViewData viewData, int position) {

    }
}
