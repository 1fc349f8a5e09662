/*
 * Lists gift items from the local item database in a RecyclerView. Each row shows the gift's icon,
 * hit bonus text, localized name and price. updateList reloads everything from ItemDBManager
 * instead of taking data from the caller, and it does not notify the view, so the caller must.
 * Only each row's send button reacts to taps, and it reports the adapter position to the listener
 * given at construction.
 */
package com.zennono.hula.gift;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.common.LanguageManager;
import com.zennono.hula.core.db.mgt.ItemDBManager;
import com.zennono.hula.core.db.model.Item;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.tools.HulaTools;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.ranking.R;

import java.util.ArrayList;
import java.util.List;

public class GiftListAdapter extends RecyclerView.Adapter<GiftListAdapter.GiftItemViewHolder> {

    private Context mContext;
    /**
     * Never null. Its contents change only through updateList.
     */
    private List<Item> mDataList;
    private SimpleOnItemClickListener mListener;

    GiftListAdapter(Context context, SimpleOnItemClickListener listener) {
        this.mContext = context;
        this.mListener = listener;
        this.mDataList = new ArrayList<>();
    }

    /**
     * Clears first, so a null or empty database result leaves no rows instead of stale ones.
     */
    public void updateList() {
        mDataList.clear();
        List<Item> list = ItemDBManager.getInstance().getList(1, 2);
        if (list != null && !list.isEmpty()) {
            mDataList.addAll(list);
        }
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list, as List.get does.
     */
    public Item getItem(int position) {
        return mDataList.get(position);
    }

    @NonNull
    @Override
    public GiftItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.item_gift_item_layout, parent, false);
        return new GiftItemViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(@NonNull GiftItemViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    class GiftItemViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private ImageView mImageView;
        private TextView mPriceView;
        private TextView mScoreView;
        private ImageView mIconView;
        private TextView mDescView;
        private TextView mSendView;

        GiftItemViewHolder(View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.gift_item_price_icon_iv);
            mPriceView = itemView.findViewById(R.id.gift_item_price_num_tv);
            mScoreView = itemView.findViewById(R.id.gift_item_score_tv);
            mIconView = itemView.findViewById(R.id.gift_item_icon_iv);
            mDescView = itemView.findViewById(R.id.gift_item_desc_tv);
            mSendView = itemView.findViewById(R.id.gift_item_send_tv);

            // Only the send button gets the listener, so tapping elsewhere in the row does
            // nothing.
            mSendView.setOnClickListener(this);
        }

        public void bind(Item item) {
            // Every view is set on each bind, so a recycled holder never shows a previous gift's
            // icon, text or price.
            String url = item.getIcon("icon1");
            ImageLoader.load(mContext, url, "_256x256", mIconView);
            mScoreView.setText(StringUtils.format(R.string.increase_content, item.getHits()));
            // The displayed name comes from the LanguageManager item config keyed by
            // item.getName(), not from the raw name.
            String itemName = LanguageManager.optValue(LanguageManager.CONFIG_ITEM, item.getName(), "code");
            mDescView.setText(itemName);
            // Both the price icon and the price number are set from item.getPrice() in a single
            // call, so they always describe the same price.
            HulaTools.setItemPrice(mImageView, mPriceView, item.getPrice());
        }

        @Override
        public void onClick(View view) {
            if (mListener != null) {
                // The position can be NO_POSITION (-1) during layout changes; the listener must
                // check it before using it as an index.
                mListener.onItemClick(getAdapterPosition());
            }
        }
    }
}
