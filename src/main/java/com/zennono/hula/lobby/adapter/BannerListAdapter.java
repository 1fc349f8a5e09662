/*
 * Supplies banner images to a CoverFlowView carousel and keeps its own copy of the banner list. It
 * reports at least three positions, so the carousel always has that many pages. The owning holder
 * calls updateList, then notifies the view, then reads getDataSize for its indicator. Padding
 * positions bind to null and load nothing.
 */
package com.zennono.hula.lobby.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zennono.hula.core.db.model.Banner;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.ui.widgets.xview.CoverFlowView;
import com.zennono.hula.lobby.R;

import java.util.ArrayList;
import java.util.List;

/**
 *  用于显示游戏页上方更新的Banner信息
 */
public class BannerListAdapter extends CoverFlowView.Adapter<BannerListAdapter.BannerViewHolder> {

    private Context mContext;

    private List<Banner> mList;

    /**
     * Pixel width forced onto every inflated item; it is cast to int in the holder constructor.
     */
    private float mWidth;

    public BannerListAdapter(Context context, float width){
        mContext = context;
        mWidth = width;
        mList = new ArrayList<>();
    }

    public boolean empty() {
        return mList == null || mList.isEmpty();
    }

    /**
     * Clears before copying, so null or empty input leaves zero real banners. The caller must
     * notify the CoverFlowView afterwards, because nothing here does.
     */
    public void updateList(List<Banner> data){
        mList.clear();
        if(data == null || data.isEmpty()) return;
        mList.addAll(data);
    }

    /**
     * Out-of-range indices give null, which is how padding pages and clicks on them are
     * recognised.
     */
    public Banner getItem(int index) {
        if (index >= 0 && index < mList.size()) {
            return mList.get(index);
        }
        return null;
    }

    //至少返回3个位置，不足时以空白页补齐
    public int getDataSize() {
        // With one banner this returns 3, and positions 1 and 2 then get null from getItem.
        if (mList.size() < 3) {
            return 3;
        }
        return mList.size();
    }

    @Override
    public int getCount() {
        return getDataSize();
    }

    @Override
    public BannerViewHolder onCreateViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(mContext)
                .inflate(R.layout.item_lobby_banner_image_layout, parent, false);
        return new BannerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(BannerViewHolder viewHolder, int position) {
        viewHolder.bind(getItem(position));
    }

    class BannerViewHolder extends CoverFlowView.ViewHolder{

        private ImageView mImageView;

        BannerViewHolder(View itemView) {
            super(itemView);
            itemView.getLayoutParams().width = (int)mWidth;
            mImageView = itemView.findViewById(R.id.lobby_banner_image_iv);
        }

        public void bind(Banner banner) {
            // A null banner skips loading, so the ImageView keeps whatever it already showed.
            if (banner != null) {
                ImageLoader.loadBanner(mContext, banner.getIcon(), "_512x512", mImageView);
            }
        }
    }
}
