/*
 * Shows a section title in a list, where the item view is itself the TextView and the ViewData
 * payload is the title string.
 */
package com.zennono.hula.contact.holder;

import android.view.View;
import android.widget.TextView;

import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;

public class GroupViewHolder extends BaseViewHolder<ViewData> {

    private TextView tv;
    public GroupViewHolder(View convertView, SimpleViewListener simpleViewListener) {
        super(convertView, simpleViewListener);
        // The whole item view is cast to TextView, so the layout for this holder must have a
        // TextView as its root.
        tv = (TextView)convertView;
    }

    @Override
    public void bind(ViewData data, int position) {
        String name = (String)data.getData();
        tv.setText(name);
    }
}
