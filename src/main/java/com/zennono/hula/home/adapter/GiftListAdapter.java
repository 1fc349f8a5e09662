/*
 * Shows the user's gifts as rows of icon plus count, built from UserItemData entries. updateList
 * replaces the stored entries. Each bind looks up the item definition by its iid in ItemDBManager
 * to get the icon under the key icon1. Rows have no click handling.
 */
package com.zennono.hula.home.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.data.UserItemData;
import com.zennono.hula.core.db.mgt.ItemDBManager;
import com.zennono.hula.core.db.model.Item;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.home.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("UseSparseArrays")
public class GiftListAdapter extends RecyclerView.Adapter<GiftListAdapter.GiftItemViewHolder> {

    private Context mContext;
    private List<UserItemData> mDataList;

    public GiftListAdapter(Context context) {
        mContext = context;
        mDataList = new ArrayList<>();
    }

    /**
     * Clears first, so a null or empty list empties the adapter. Entries keep the given order, and
     * nothing notifies the view.
     */
    public void updateList(List<UserItemData> list) {
        mDataList.clear();
        if (list == null || list.isEmpty()) {
            return;
        }
        mDataList.addAll(list);
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list.
     */
    private UserItemData getItem(int pos) {
        return mDataList.get(pos);
    }

    @NonNull
    @Override
    public GiftItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_user_gift_layout, parent, false);
        return new GiftItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GiftItemViewHolder holder, int position) {
        UserItemData item = getItem(position);
        holder.bind(item);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    class GiftItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView mGiftIconView;

        private TextView mGiftNumberView;

        GiftItemViewHolder(View itemView) {
            super(itemView);
            mGiftIconView = itemView.findViewById(R.id.user_gift_item_icon_iv);
            mGiftNumberView = itemView.findViewById(R.id.user_gift_item_number_tv);
        }

        public void bind(UserItemData item) {
            // The definition is read from ItemDBManager on every bind rather than stored with the
            // entry.
            Item itemData = ItemDBManager.getInstance().getItem(item.getIid());
            if (itemData != null) {
                String icon = itemData.getIcon("icon1");
                ImageLoader.loadHomeGift(mContext, icon, mGiftIconView);
                // The count comes from the user's entry, not from the item definition, and is
                // shown as a plain number.
                mGiftNumberView.setText(String.valueOf(item.getCount()));
            }
        }
    }

}
