/*
 * List adapter for an album screen built from ViewData rows: an optional header, an optional
 * camera row, album rows that each wrap a Dynamic keyed by its did, and an empty-state row. New
 * albums are inserted just below the header and camera rows, and deletes look rows up by did.
 * getImageList flattens every album row to find the index of one tapped image among all images.
 * Binding hands each holder the row before it, then its own row.
 */
package com.zennono.hula.discover.core.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennono.hula.core.db.model.Dynamic;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.ui.base.BaseViewAdapter;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.discover.R;
import com.zennono.hula.discover.core.Contract;
import com.zennono.hula.discover.core.holder.AlbumViewHolder;
import com.zennono.hula.discover.core.holder.CameraViewHolder;
import com.zennono.hula.discover.core.holder.EmptyViewHolder;
import com.zennono.hula.discover.core.holder.HeaderViewHolder;

import java.util.List;

public class AlbumListAdapter extends BaseViewAdapter<BaseViewHolder<ViewData>> {

    public AlbumListAdapter(Context context, SimpleViewListener listener) {
        super(context, listener);
    }

    /**
     * Appends to the end of mDataList directly, unlike addAlbum(Dynamic), which goes through
     * addItem. Null or empty lists add nothing.
     */
    public void addAlbum(List<Dynamic> list) {
        ViewData viewData;
        if (list != null && list.size() > 0) {
            for (Dynamic item : list) {
                viewData = new ViewData(item, Contract.VIEW_TYPE_ALBUM, item.getDid());
                mDataList.add(viewData);
            }
        }
    }

    /**
     * Insert position skips a leading header and then a camera row. [HEADER, CAMERA, ALBUM] gives
     * 2, [CAMERA, ALBUM] gives 1, and an empty list gives 0. The returned index lets the caller
     * scroll to the new row.
     */
    public int addAlbum(Dynamic dynamic) {
        int position = 0;
        if (getItemCount() > 0 && getItemViewType(0) == Contract.VIEW_TYPE_HEADER) {
            position = 1;
        }
        if (getItemCount() > position && getItemViewType(position) == Contract.VIEW_TYPE_CAMERA) {
            position++;
        }
        addItem(position, new ViewData(dynamic, Contract.VIEW_TYPE_ALBUM, dynamic.getDid()));
        return position;
    }

    /**
     * Matches on both did and album type. A negative index from findIndex means no match, and
     * nothing is removed.
     */
    public void deleteAlbum(String did) {
        int deleteId = findIndex(did, Contract.VIEW_TYPE_ALBUM);
        if (deleteId >= 0) {
            mDataList.remove(deleteId);
        }
    }

    /**
     * Appends every album Dynamic in list order to source without clearing it. Returns the flat
     * index of image index inside the row at pos: the image counts of album rows before pos plus
     * index. Example with [HEADER, A (3 images), B (2 images)], pos 2 and index 1: 3 + 1 = 4. If
     * pos is not an album row, index is not added.
     */
    public int getImageList(List<Dynamic> source, int pos, int index) {
        int total = 0;
        Dynamic dynamic;
        int size = mDataList.size();
        ViewData data;
        for (int i = 0; i < size; i++) {
            data = mDataList.get(i);
            if (data.getType() == Contract.VIEW_TYPE_ALBUM) {
                dynamic = (Dynamic) data.getData();
                if (i < pos) {
                    total += dynamic.getImageCount();
                } else if (i == pos) {
                    total += index;
                }
                source.add(dynamic);
            }
        }
        return total;
    }

    @NonNull
    @Override
    public BaseViewHolder<ViewData> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        BaseViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Each known view type pairs a layout with its holder class. Any other type yields a null
        // holder.
        switch (viewType) {
            case Contract.VIEW_TYPE_HEADER:
                view = inflater.inflate(R.layout.item_album_header_layout, parent, false);
                holder = new HeaderViewHolder(view, mListener);
                break;
            case Contract.VIEW_TYPE_CAMERA:
                view = inflater.inflate(R.layout.item_moment_camera_layout, parent, false);
                holder = new CameraViewHolder(view, mListener);
                break;
            case Contract.VIEW_TYPE_ALBUM:
                view = inflater.inflate(R.layout.item_album_layout, parent, false);
                holder = new AlbumViewHolder(view, mListener);
                break;
            case Contract.VIEW_TYPE_EMPTY:
                view = inflater.inflate(R.layout.item_dynamic_empty_layout, parent, false);
                holder = new EmptyViewHolder(view, mListener);
                break;
            default:
                holder = null;
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder<ViewData> holder, int position) {
        // The previous row, or null for the first, is given to the holder before bind so it can
        // compare itself with its neighbour.
        holder.bindLastItem(position <= 0 ? null : getItem(position - 1));
        holder.bind(getItem(position), position);
    }
}
