/*
 * A first row with a camera icon and a content text. bind does nothing, and a tap on either view
 * reports action 117 with no payload.
 */
package com.zennono.hula.discover.core.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.discover.R;

public class FirstViewHolder extends BaseViewHolder<ViewData> implements View.OnClickListener {

    private ImageView moment_first_item_camera_iv;

    private TextView moment_first_item_content_tv;

    public FirstViewHolder(View itemView, SimpleViewListener listener) {
        super(itemView, listener);

        moment_first_item_camera_iv = (ImageView) itemView.findViewById(R.id.moment_first_item_camera_iv);
        moment_first_item_content_tv = (TextView) itemView.findViewById(R.id.moment_first_item_content_tv);

        moment_first_item_camera_iv.setOnClickListener(this);
        moment_first_item_content_tv.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();

        // Both branches send the same code; any other view id sends nothing.
        if (R.id.moment_first_item_camera_iv == id) {
            onViewAction(117);

        } else if (R.id.moment_first_item_content_tv == id) {
            onViewAction(117);
        }
    }

    @Override
    public void bind(ViewData item, int position) {

    }
}
