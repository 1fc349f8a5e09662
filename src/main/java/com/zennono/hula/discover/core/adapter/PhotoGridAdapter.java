/*
 * Backs a grid of at most nine media tiles, where type 1 and type 2 entries are media and a type
 * -1 entry is an add tile drawn with an addition icon. setDataList or updateList fills the list,
 * setAddition can append the add tile, and addLast puts new media in front of the final entry.
 * Each PhotoViewHolder picks its image from the item's local file, a cached copy or the remote
 * URL, and reports taps by the position saved at bind time.
 */
package com.zennono.hula.discover.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.simple.SimpleOnItemClickListener2;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.LocalCache;
import com.zennono.hula.core.ui.widgets.adapter.CommonViewHolder;
import com.zennono.hula.core.utils.FileUtils;
import com.zennono.hula.discover.R;
import com.zennono.hula.discover.core.widgets.NineGridAdapter;

import java.util.ArrayList;
import java.util.List;

public class PhotoGridAdapter extends NineGridAdapter {
    /**
     * getCount never reports more than this, so entries after the ninth are not shown.
     */
    private static final int MAX_COUNT = 9;

    private Context mContext;
    private ArrayList<MediaInfo> mDataList;
    private SimpleOnItemClickListener2 mListener;
    /**
     * Passed to ImageLoader.loadMoment for remote images; starts as an empty string.
     */
    private String mSuffix = "";

    public PhotoGridAdapter(Context context) {
        mContext = context;
        this.mDataList = new ArrayList<>();
    }

    public void setListener(SimpleOnItemClickListener2 listener) {
        this.mListener = listener;
    }

    public void setSuffix(String suffix) {
        this.mSuffix = suffix;
    }

    public String getSuffix() {
        return mSuffix;
    }

    public boolean containsType(int type) {
        for (MediaInfo info : mDataList) {
            if (info.getType() == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * Appends the add tile (type -1) unless some entry already has type 2. Each call that passes
     * the check adds another add tile.
     */
    public void setAddition() {
        if (!containsType(2)) {
            MediaInfo info = new MediaInfo();
            info.setType(-1);
            mDataList.add(info);
        }
    }

    public void setDataList(List<MediaInfo> dataList) {
        mDataList.clear();
        if (dataList != null) {
            mDataList.addAll(dataList);
        }
    }

    /**
     * Inserts in front of the last entry, so a trailing add tile stays at the end. For example,
     * with 3 entries the new one goes to index 2; on an empty list it goes to index 0.
     */
    public void addLast(MediaInfo info) {
        int size = mDataList.size();
        if (size > 0) {
            size--;
        }
        mDataList.add(size, info);
    }

    /**
     * Returns a new list of only the entries whose type is above 0, which leaves out the add tile.
     */
    public ArrayList<MediaInfo> getList() {
        ArrayList<MediaInfo> list = new ArrayList<>();
        for (MediaInfo info : mDataList) {
            if (info.getType() > 0) {
                list.add(info);
            }
        }
        return list;
    }

    /**
     * Keeps the caller's list object itself as the backing list, so later changes made through
     * either reference are shared.
     */
    public void updateList(ArrayList<MediaInfo> list) {
        this.mDataList = list;
    }

    public boolean containsMedia() {
        for (MediaInfo info : mDataList) {
            if (info.getType() > 0) {
                return true;
            }
        }
        return false;
    }


    @Override
    public int getCount() {
        return Math.min(MAX_COUNT, mDataList == null ? 0 : mDataList.size());
    }


    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_dynamic_ninegrid_layout, parent, false);
        return new PhotoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CommonViewHolder holder, int position) {
        PhotoViewHolder viewHolder = (PhotoViewHolder) holder;
        viewHolder.bind(position, getItem(position));
    }

    public MediaInfo getItem(int position) {
        return mDataList.get(position);
    }

    /**
     * Width and height of the first entry, or {0, 0} when the list is null or empty.
     */
    @Override
    public int[] getFirstSize() {
        if (mDataList == null || mDataList.isEmpty()) {
            return new int[2];
        }
        MediaInfo info = mDataList.get(0);
        return new int[]{info.getWidth(), info.getHeight()};
    }

    public class PhotoViewHolder extends CommonViewHolder implements View.OnClickListener {
        private ImageView mImageView;
        private ImageView mArrowView;

        private int mPosition;

        PhotoViewHolder(View view) {
            super(view);
            mImageView = (ImageView) view.findViewById(R.id.item_dynamic_nine_grid_iv);
            mArrowView = (ImageView) view.findViewById(R.id.item_dynamic_nine_arrow_view);
            view.setOnClickListener(this);
        }

        /**
         * Position is stored before the null check, so a tap still reports it when the item is
         * null.
         */
        public void bind(int position, MediaInfo item) {
            this.mPosition = position;
            if (item == null) {
                return;
            }
            switch (item.getType()) {
                case -1:
                    mArrowView.setVisibility(View.GONE);
                    ImageLoader.clear(mContext, mImageView);
                    mImageView.setImageResource(R.drawable.icon_dynamic_picture_addition);
                    break;
                case 1:
                    mArrowView.setVisibility(View.GONE);
                    loadImage(item);
                    break;
                case 2:
                    mArrowView.setVisibility(View.VISIBLE);
                    loadImage(item);
                    break;
                default: {
                    mArrowView.setVisibility(View.GONE);
                    ImageLoader.loadPlaceHolder(mContext, mImageView);
                }
                break;
            }
        }

        /**
         * Tries the item's local file first, then the cached copy that LocalCache.image gives for
         * its URL, and only then loads the URL remotely with mSuffix.
         */
        private void loadImage(MediaInfo item) {
            if (FileUtils.exists(item.getFile())) {
                ImageLoader.loadLocal(mContext, item.getFile(), mImageView);
            } else {
                String path = LocalCache.image(item.getUrl());
                if (FileUtils.exists(path)) {
                    ImageLoader.loadLocal(mContext, path, mImageView);
                } else {
                    ImageLoader.loadMoment(mContext, item.getUrl(), mSuffix, mImageView);
                }

            }
        }

        /**
         * Reports the position saved by the most recent bind.
         */
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onItemClick(v, mPosition);
            }
        }
    }


}
