/*
 * Moment row whose media are laid out in a NineGridViewV2. The constructor sizes the grid and
 * wires a PhotoGridAdapter that uses the "_256x256" suffix. bind lets MomentViewHolder fill the
 * shared fields, then hands the bound moment's image list to the adapter. A tapped cell is
 * reported with that same suffix, the moment and the cell position.
 */
package com.zennono.hula.discover.core.holder;

import android.view.View;

import com.zennono.hula.core.db.model.Dynamic;
import com.zennono.hula.core.simple.SimpleOnItemClickListener2;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.discover.R;
import com.zennono.hula.discover.core.adapter.PhotoGridAdapter;
import com.zennono.hula.discover.core.widgets.NineGridViewV2;

public class MomentStyle1ViewHolder extends MomentViewHolder implements SimpleOnItemClickListener2 {

    private NineGridViewV2 mGridView;
    private PhotoGridAdapter mAdapter;

    public MomentStyle1ViewHolder(View itemView, SimpleViewListener listener) {
        super(itemView, listener);
        mGridView = itemView.findViewById(R.id.moment_item_image_group_gv);
        // The grid width is the screen width less 88dp in pixels; for example, a 1080 px screen
        // where 88dp comes to 264 px leaves 816 px for the grid.
        int width = ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dipToPx(getContext() , 88.0F);
        mAdapter = new PhotoGridAdapter(getContext());
        mAdapter.setListener(this);
        mAdapter.setSuffix("_256x256");
        mGridView.setViewSize(width);
        mGridView.setAdapter(mAdapter);
        mGridView.setGridMode(false);
    }

    @Override
    public void bind(ViewData data, int position) {
        // Must run first, because getDynamic only returns the new moment after the parent bind has
        // stored it.
        super.bind(data, position);
        Dynamic dynamic = getDynamic();
        mAdapter.updateList(dynamic.getImages());
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(View view, int position) {
        if (mAdapter != null) {
            onViewAction(106, mAdapter.getSuffix(), getDynamic(), position);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
}
