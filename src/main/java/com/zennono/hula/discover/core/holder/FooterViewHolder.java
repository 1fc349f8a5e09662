/*
 * Holds a footer item view with no data or listeners; bind is empty, so the layout shows as
 * inflated.
 */
package com.zennono.hula.discover.core.holder;

import android.view.View;

import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;

public class FooterViewHolder extends BaseViewHolder<ViewData> {
    public FooterViewHolder(View itemView, SimpleViewListener listener) {
        super(itemView, listener);
    }

    @Override
    public void bind(ViewData item, int position) {

    }
}
