/*
 * Binds one album entry, a Dynamic, into a row with a date label, text, image grid, image-count
 * label and lock icon. The constructor finds the views and attaches one AlbumGridAdapter to the
 * grid, and each bind swaps that adapter's list. setDate compares this item's album date with the
 * previous item stored by bindLastItem, so bindLastItem should run before bind for each position;
 * otherwise the previous binding's neighbour is compared. Row taps and grid cell taps go out
 * through onViewAction with codes 116 and 106.
 */
package com.zennono.hula.discover.core.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.db.model.Dynamic;
import com.zennono.hula.core.simple.SimpleOnItemClickListener2;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.DateTime;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.discover.R;
import com.zennono.hula.discover.core.adapter.AlbumGridAdapter;
import com.zennono.hula.discover.core.widgets.AlbumGridView;

import java.util.List;

public class AlbumViewHolder extends BaseViewHolder<ViewData> implements View.OnClickListener, SimpleOnItemClickListener2 {

    private TextView dynamic_album_item_date_tv;

    private AlbumGridView dynamic_album_item_image_gv;

    private TextView dynamic_album_item_content_tv;

    private TextView dynamic_album_item_count_tv;

    private ImageView dynamic_album_item_lock_iv;

    private AlbumGridAdapter mAdapter;
    private Dynamic mDynamic;
    /**
     * Neighbouring item from bindLastItem, read by getDateStr; null means there is none.
     */
    private ViewData mLastItem;

    public AlbumViewHolder(View itemView, SimpleViewListener listener) {
        super(itemView, listener);

        dynamic_album_item_date_tv = (TextView) itemView.findViewById(R.id.dynamic_album_item_date_tv);
        dynamic_album_item_image_gv = (AlbumGridView) itemView.findViewById(R.id.dynamic_album_item_image_gv);
        dynamic_album_item_content_tv = (TextView) itemView.findViewById(R.id.dynamic_album_item_content_tv);
        dynamic_album_item_count_tv = (TextView) itemView.findViewById(R.id.dynamic_album_item_count_tv);
        dynamic_album_item_lock_iv = (ImageView) itemView.findViewById(R.id.dynamic_album_item_lock_iv);

        // One adapter lives for the whole holder and is reused across binds; cell taps come back
        // to this holder through onItemClick.
        mAdapter = new AlbumGridAdapter(getContext());
        mAdapter.setListener(this);
        mAdapter.setSuffix("_256x256");

        // Grid cell size is 76dp converted to pixels for the current screen density.
        dynamic_album_item_image_gv.setViewSize(ScreenUtils.dipToPx(getContext(), 76.0F));
        dynamic_album_item_image_gv.setAdapter(mAdapter);

        itemView.setOnClickListener(this);
    }

    @Override
    public void bindLastItem(ViewData lastItem) {
        this.mLastItem = lastItem;
    }

    @Override
    public void bind(ViewData item, int position) {
        // Unchecked cast: the item's data must be a Dynamic. It is kept in mDynamic because
        // onClick reads it later.
        mDynamic = (Dynamic) item.getData();

        setDate(mDynamic.getTime());

        dynamic_album_item_content_tv.setText(mDynamic.getContent());

        List<MediaInfo> list = mDynamic.getImages();

        if (list != null && !list.isEmpty()) {

            // With one image the count label is visible but empty; with 3 images it shows
            // dynamic_image_count formatted with 3.
            String text = "";
            if (list.size() > 1) {
                text = StringUtils.format(R.string.dynamic_image_count, list.size());
            }
            dynamic_album_item_count_tv.setText(text);
            dynamic_album_item_count_tv.setVisibility(View.VISIBLE);

            dynamic_album_item_image_gv.setVisibility(View.VISIBLE);

            // A recycled holder still holds the previous item's list, so the list is replaced and
            // the grid is told to redraw.
            mAdapter.setDataList(list);
            mAdapter.notifyDataSetChanged();
        } else {
            dynamic_album_item_count_tv.setVisibility(View.GONE);

            dynamic_album_item_image_gv.setVisibility(View.GONE);
        }

        // The lock is hidden only when permission is exactly 0; any other value shows it.
        if (mDynamic.getPermission() == 0) {
            dynamic_album_item_lock_iv.setVisibility(View.GONE);

        } else {
            dynamic_album_item_lock_iv.setVisibility(View.VISIBLE);
        }

    }

    // Date of the previous album item, so repeated dates are not shown twice
    private String getDateStr() {

        // Only a previous item of type 10 yields a date; a null or other-typed neighbour gives "",
        // so the current date shows unless getAlbumDate itself returns "".
        if (mLastItem != null && mLastItem.getType() == 10) {
            Dynamic last = (Dynamic) mLastItem.getData();
            return DateTime.getAlbumDate(getContext(), Math.round(last.getTime()));
        }
        return "";
    }

    private void setDate(double date) {
        String last = getDateStr();
        // The double time is rounded to a long before formatting; when both neighbours format to
        // the same album date the label is blanked.
        String current = DateTime.getAlbumDate(getContext(), Math.round(date));
        if (StringUtils.equals(last, current)) {
            dynamic_album_item_date_tv.setText("");
        } else {
            dynamic_album_item_date_tv.setText(current);
        }
    }

    @Override
    public void onClick(View view) {
        // Sends code 116 with the dynamic's id; this relies on bind having set mDynamic.
        onViewAction(116, mDynamic.getDid());
    }

    @Override
    public void onItemClick(View view, int position) {
        // position is the cell index inside the grid, not the row's adapter position.
        onViewAction(106, position);
    }
}
