/*
 * Binds a section header row by casting the ViewData's payload to String and showing it as the
 * title. It registers no click listener, so header rows report no actions to the adapter.
 */
package com.zennono.hula.search.holder;

import android.view.View;
import android.widget.TextView;

import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.search.R;

public class TitleViewHolder extends BaseViewHolder<ViewData> {
    private TextView mTitleView;

    public TitleViewHolder(View itemView, SimpleViewListener adapterListener) {
        super(itemView, adapterListener);
        mTitleView = itemView.findViewById(R.id.search_item_title_tv);
    }

    @Override
    public void bind(ViewData item, int position) {
        String title = (String) item.getData();
        mTitleView.setText(title);
    }
}
