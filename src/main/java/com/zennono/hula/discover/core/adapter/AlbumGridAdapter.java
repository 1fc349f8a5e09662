/*
 * Adapter for a small photo grid of one dynamic: it holds a private copy of MediaInfo items and
 * shows at most four cells. Each holder picks how to show its item from the media type (1 image, 2
 * image with an arrow overlay, 0 or anything else a placeholder). Image loading tries the item's
 * own file, then the local cache for its URL, and only then a remote load with the adapter's
 * suffix. A tap reports the cell's bound position to the optional listener.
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
import com.zennono.hula.core.ui.widgets.adapter.CommonAdapter;
import com.zennono.hula.core.ui.widgets.adapter.CommonViewHolder;
import com.zennono.hula.core.utils.FileUtils;
import com.zennono.hula.discover.R;

import java.util.ArrayList;
import java.util.List;

public class AlbumGridAdapter extends CommonAdapter<AlbumGridAdapter.NineGridViewHolder> {

    /**
     * Upper bound used by getCount: with six items only the first four cells exist, while getList
     * still returns every item of type above zero.
     */
    private static final int MAX_COUNT = 4;

    private ArrayList<MediaInfo> mDataList;

    private Context mContext;
    private SimpleOnItemClickListener2 mListener;

    /**
     * Passed only to ImageLoader.loadDynamic for remote loads. It starts as an empty string.
     */
    private String mSuffix;

    public AlbumGridAdapter(Context context) {
        mContext = context;
        mSuffix = "";
        mDataList = new ArrayList<>();
    }

    public void setListener(SimpleOnItemClickListener2 listener) {
        mListener = listener;
    }

    public void setSuffix(String suffix) {
        mSuffix = suffix;
    }

    public String getSuffix() {
        return mSuffix;
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list do not
     * affect it. A null list just empties it.
     */
    public void setDataList(List<MediaInfo> list) {
        mDataList.clear();
        if (list != null) {
            mDataList.addAll(list);
        }
    }

    /**
     * Builds a new list on each call, keeping items whose type is positive and dropping
     * placeholders of type 0, including those past the four shown cells.
     */
    public ArrayList<MediaInfo> getList() {
        final ArrayList<MediaInfo> list = new ArrayList<>();
        for (MediaInfo item : mDataList) {
            if (item.getType() > 0) {
                list.add(item);
            }
        }
        return list;
    }

    @Override
    public int getCount() {
        return Math.min(MAX_COUNT, mDataList == null ? 0 : mDataList.size());
    }

    /**
     * No range check. A position outside the data list makes ArrayList.get throw.
     */
    public MediaInfo getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public NineGridViewHolder onCreateViewHolder(ViewGroup parent) {
        View view =
                LayoutInflater.from(mContext).inflate(R.layout.item_dynamic_photo_layout, parent,
                        false);
        return new NineGridViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NineGridViewHolder holder, int position) {
        holder.bind(position, getItem(position));
    }

    public class NineGridViewHolder extends CommonViewHolder implements View.OnClickListener {

        /**
         * Saved in bind so the click handler reports the position of the item currently shown,
         * even after the view is reused.
         */
        private int mPosition;

        private ImageView mImageView;
        private ImageView mArrowView;

        NineGridViewHolder(View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.item_dynamic_photo_iv);
            mArrowView = itemView.findViewById(R.id.item_dynamic_photo_arrow_view);
            itemView.setOnClickListener(this);
        }

        /**
         * The position is stored before the null check. A null item leaves the image and arrow
         * exactly as an earlier bind set them.
         */
        public void bind(int position, MediaInfo media) {
            mPosition = position;
            if (media == null) {
                return;
            }
            switch (media.getType()) {
                case 1:
                    mArrowView.setVisibility(View.GONE);
                    loadImage(media);
                    break;
                case 2:
                    mArrowView.setVisibility(View.VISIBLE);
                    loadImage(media);
                    break;
                case 0:
                default:
                    mArrowView.setVisibility(View.GONE);
                    ImageLoader.loadPlaceHolder(mContext, mImageView);
                    break;
            }
        }

        /**
         * The order avoids network work: the item's own file first, then the cached copy of its
         * URL, and a remote load only when neither file exists.
         */
        private void loadImage(MediaInfo media) {
            if (FileUtils.exists(media.getFile())) {
                ImageLoader.loadLocal(mContext, media.getFile(), mImageView);
            } else {
                final String file = LocalCache.image(media.getUrl());
                if (FileUtils.exists(file)) {
                    ImageLoader.loadLocal(mContext, file, mImageView);
                } else {
                    ImageLoader.loadDynamic(mContext, media.getUrl(), mSuffix, mImageView);
                }
            }
        }

        /**
         * Taps are dropped when no listener has been set.
         */
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onItemClick(v, mPosition);
            }
        }
    }
}
