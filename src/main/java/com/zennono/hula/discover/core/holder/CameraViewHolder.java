/*
 * Shows a camera image with nothing to bind; a tap on the image reports action 117 through
 * onViewAction, with no payload.
 */
package com.zennono.hula.discover.core.holder;

import android.view.View;

import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.core.ui.widgets.ximage.XImageView;
import com.zennono.hula.discover.R;

public class CameraViewHolder extends BaseViewHolder<ViewData> implements View.OnClickListener {

    private XImageView dynamic_camera_iv;

    public CameraViewHolder(View itemView, SimpleViewListener listener) {
        super(itemView, listener);

        dynamic_camera_iv = (XImageView) itemView.findViewById(R.id.dynamic_camera_iv);

        dynamic_camera_iv.setOnClickListener(this);
    }

    @Override
    public void bind(ViewData item, int position) {

    }

    @Override
    public void onClick(View view) {
        // Only the action code reaches the listener; no item data is sent.
        onViewAction(117);
    }
}
