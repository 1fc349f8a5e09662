/*
 * Shows one chat group row. bind reads a SearchGroupResult, hands its avatar to the GroupImageView
 * together with the flag true, then sets the title. Clicking the row reports ON_GROUP_ITEM_CLICK
 * through onViewAction.
 */
package com.zennono.hula.search.holder;

import android.view.View;
import android.widget.TextView;

import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.core.ui.widgets.ximage.GroupImageView;
import com.zennono.hula.search.R;
import com.zennono.hula.search.adapter.SearchAction;
import com.zennono.hula.search.result.SearchGroupResult;

public class GroupViewHolder extends BaseViewHolder<ViewData> implements View.OnClickListener {
    private GroupImageView mIconView;
    private TextView mNameView;

    public GroupViewHolder(View itemView, SimpleViewListener listener) {
        super(itemView, listener);
        mIconView = itemView.findViewById(R.id.search_group_avatar_iv);
        mNameView = itemView.findViewById(R.id.search_group_name_tv);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        onViewAction(SearchAction.ON_GROUP_ITEM_CLICK);
    }

    @Override
    public void bind(ViewData viewData, int position) {
        // The payload must be a SearchGroupResult. There is no cache lookup or placeholder here,
        // unlike the follower rows, so whatever the result carries is shown directly.
        SearchGroupResult groupResult = (SearchGroupResult) viewData.getData();
        mIconView.load(groupResult.getAvatar(), true);
        mNameView.setText(groupResult.getTitle());
    }
}
