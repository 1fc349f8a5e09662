/*
 * Shows the users in LikeListData as a grid. Each bind builds a new LikeGridAdapter holding the
 * list and sets it on the grid, and a tapped cell reports that entry's uid with code 102.
 */
package com.zennono.hula.discover.core.holder;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zennono.hula.core.data.LikeListData;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.discover.R;
import com.zennono.hula.discover.core.adapter.LikeGridAdapter;

public class LikeItemViewHolder extends BaseViewHolder<ViewData> implements AdapterView.OnItemClickListener {

    private LikeGridAdapter mAdapter;
    private GridView mGridView;

    public LikeItemViewHolder(View itemView, SimpleViewListener listener) {
        super(itemView, listener);

        mGridView = (GridView) itemView.findViewById(R.id.dynamic_like_list_gv);

        mGridView.setOnItemClickListener(this);
    }

    @Override
    public void bind(ViewData item, int position) {

        LikeListData data = (LikeListData) item.getData();
        // A new adapter on every bind keeps mAdapter in step with the list on screen, which
        // onItemClick reads.
        mAdapter = new LikeGridAdapter(getContext());

        mAdapter.setList(data.getList());
        mGridView.setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the current adapter's list, so the uid comes from the tapped entry.
        onViewAction(102, mAdapter.getItem(position).getUid());
    }
}
