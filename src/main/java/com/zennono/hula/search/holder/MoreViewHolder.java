/*
 * Shows the "more" row. bind expects the ViewData payload to be a String and sets it as the row
 * text. A click on the row reports ON_MORE_ITEM_CLICK through onViewAction.
 */
package com.zennono.hula.search.holder;

import android.view.View;
import android.widget.TextView;

import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.search.R;
import com.zennono.hula.search.adapter.SearchAction;

public class MoreViewHolder extends BaseViewHolder<ViewData> implements View.OnClickListener {
    private TextView mTextView;

    public MoreViewHolder(View itemView, SimpleViewListener listener) {
        super(itemView, listener);
        mTextView = itemView.findViewById(R.id.search_more_text_tv);
        itemView.setOnClickListener(this);
    }

    @Override
    public void bind(ViewData viewData, int position) {
        // A non-String payload throws ClassCastException, and a null payload leaves the text
        // empty.
        mTextView.setText((String) viewData.getData());
    }

    @Override
    public void onClick(View v) {
        onViewAction(SearchAction.ON_MORE_ITEM_CLICK);
    }
}
