/*
 * Concrete BaseViewHolder for ViewData whose bind does nothing, for rows that need no per-position
 * binding; the view and SimpleViewListener go straight to the base class.
 */
package com.zennono.hula.core.simple;

import android.view.View;

import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;

public class SimpleViewHolder extends BaseViewHolder<ViewData> {

    public SimpleViewHolder(View itemView, SimpleViewListener listener) {
        super(itemView, listener);
    }

    @Override
    public void bind(ViewData data, int position) {
    }

}
