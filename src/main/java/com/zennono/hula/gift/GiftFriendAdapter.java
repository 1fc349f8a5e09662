/*
 * Shows friends' gift ranking rows in a RecyclerView. Each RankingData entry supplies the rank and
 * hit count, and the user cache supplies the avatar and name for the entry's uid. updateList
 * replaces the adapter's own list and addList extends it, but neither notifies the view, so the
 * caller must call a notify method afterwards. Row clicks pass the adapter position, not the item,
 * to the listener given at construction.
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

import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.data.RankingData;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.ranking.R;

import java.util.ArrayList;
import java.util.List;

public class GiftFriendAdapter extends RecyclerView.Adapter<GiftFriendAdapter.GiftFriendViewHolder> {

    private Context mContext;
    /**
     * Never null: created empty in the constructor and only cleared or appended to after that.
     */
    private List<RankingData> mDataList;
    private SimpleOnItemClickListener mListener;

    GiftFriendAdapter(Context context, SimpleOnItemClickListener listener) {
        this.mContext = context;
        this.mListener = listener;
        this.mDataList = new ArrayList<>();
    }

    /**
     * Clears before appending, so a null or empty list leaves the adapter empty rather than
     * keeping the old rows.
     */
    public void updateList(List<RankingData> list) {
        mDataList.clear();
        addList(list);
    }

    /**
     * Null or empty input is ignored; otherwise rows are appended in order after the current ones,
     * and duplicates are kept.
     */
    public void addList(List<RankingData> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        mDataList.addAll(list);
    }

    /**
     * Returns the live internal list, not a copy.
     */
    public List<RankingData> getList() {
        return mDataList;
    }

    public RankingData getItem(int position) {
        return mDataList.get(position);
    }

    @NonNull
    @Override
    public GiftFriendViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.item_gift_friend_layout, parent, false);
        return new GiftFriendViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(@NonNull GiftFriendViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    class GiftFriendViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private TextView mIndexView;
        private ImageView mIconView;
        private TextView mNameView;
        private TextView mCharmView;

        GiftFriendViewHolder(View itemView) {
            super(itemView);
            mIndexView = itemView.findViewById(R.id.gift_item_index_tv);
            mIconView = itemView.findViewById(R.id.gift_item_icon_iv);
            mNameView = itemView.findViewById(R.id.gift_item_name_tv);
            mCharmView = itemView.findViewById(R.id.gift_item_charm_tv);
            itemView.setOnClickListener(this);
        }

        public void bind(RankingData data) {
            mIndexView.setText(String.valueOf(data.getRank()));
            mCharmView.setText(String.valueOf(data.getHits()));
            // Looked up on every bind. Because holders are recycled, the else branch must reset
            // the avatar and clear the name, or a row for an uncached user would show the previous
            // user.
            UserObject user = Cache.getUserRepository().get(data.getUid());
            if (user != null) {
                ImageLoader.loadMedium(mContext, user.getAvatarUrl(), mIconView);
                mNameView.setText(Users.getName(user));
            } else {
                ImageLoader.loadDefaultAvatar(mContext, mIconView);
                mNameView.setText("");
            }
        }

        @Override
        public void onClick(View view) {
            if (mListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a layout is
                // pending, so the listener has to check it before calling getItem.
                mListener.onItemClick(getAdapterPosition());
            }
        }
    }
}
