/*
 * Footer row for more comments: bind remembers the row's group id, and a tap on the text sends
 * action 114 with that id.
 */
package com.zennono.hula.discover.core.holder;

import android.view.View;
import android.widget.TextView;

import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.discover.R;

public class MoreViewHolder extends BaseViewHolder<ViewData> implements View.OnClickListener{

    private String mDid;

    public MoreViewHolder(View itemView, SimpleViewListener listener) {
        super(itemView, listener);
        TextView tv = itemView.findViewById(R.id.comment_more_tv);
        tv.setOnClickListener(this);
    }

    @Override
    public void bind(ViewData data, int position) {
        // Until the first bind mDid is null, so a tap before binding would send null.
        mDid = data.getGroupId();
    }

    @Override
    public void onClick(View v) {
        onViewAction(114, mDid);
    }
}
