/*
 * Shows a tip text carried in the item's data. The tip view is hidden entirely when the text is
 * null or empty.
 */
package com.zennono.hula.discover.core.holder;

import android.view.View;
import android.widget.TextView;

import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.discover.R;

public class EmptyViewHolder extends BaseViewHolder<ViewData> {

    private TextView dynamic_empty_tip_tv;

    public EmptyViewHolder(View itemView, SimpleViewListener listener) {
        super(itemView, listener);

        dynamic_empty_tip_tv = (TextView) itemView.findViewById(R.id.dynamic_empty_tip_tv);
    }

    @Override
    public void bind(ViewData item, int position) {

        // The data must be a String or null; any other type fails this cast.
        String text = (String) item.getData();
        if (!StringUtils.isEmpty(text)) {
            dynamic_empty_tip_tv.setVisibility(View.VISIBLE);
            dynamic_empty_tip_tv.setText(text);
        } else {
            // GONE rather than an empty text, so the tip takes up no space.
            dynamic_empty_tip_tv.setVisibility(View.GONE);
        }
    }
}
