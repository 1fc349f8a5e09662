/*
 * Shows a list of user ids in a RecyclerView, one row per id, with the avatar and nickname looked
 * up in the user cache at bind time. The adapter owns only the id list. updateList, clearData and
 * addList change that list without notifying the view, so the caller must trigger a refresh
 * afterwards. Row taps and long presses go to the two listeners as the row's adapter position,
 * which the caller can turn back into an id with getItem.
 */
package com.zennono.hula.home.adapter;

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
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.simple.SimpleOnItemLongClickListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.home.R;

import java.util.ArrayList;
import java.util.List;

public class BlackListAdapter extends RecyclerView.Adapter<BlackListAdapter.BlackListViewHolder> {

    private Context mContext;
    private SimpleOnItemClickListener mClickListener;
    private SimpleOnItemLongClickListener mLongClickListener;

    /**
     * User ids in display order. Profile data is not stored here; it is fetched from the cache on
     * every bind.
     */
    private List<Integer> mDataList;

    public BlackListAdapter(Context context, SimpleOnItemClickListener itemClickListener, SimpleOnItemLongClickListener longClickListener) {
        this.mContext = context;
        this.mClickListener = itemClickListener;
        this.mLongClickListener = longClickListener;
        this.mDataList = new ArrayList<>();
    }

    /**
     * Returns the live backing list, so any edit the caller makes changes what the adapter
     * reports, with no notification.
     */
    public List<Integer> getList() {
        return mDataList;
    }

    /**
     * Replaces the contents. Because clearData runs first, a null or empty argument leaves the
     * list empty.
     */
    public void updateList(List<Integer> list) {
        clearData();
        addList(list);
    }

    public void clearData() {
        this.mDataList.clear();
    }

    /**
     * Appends in the given order and ignores null or empty input. Duplicates are kept, so the same
     * id can appear on two rows.
     */
    public void addList(List<Integer> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        this.mDataList.addAll(list);
    }

    public Integer getItem(int position) {
        return this.mDataList.get(position);
    }

    @Override
    public BlackListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_blacklist_layout, parent, false);
        return new BlackListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BlackListViewHolder holder, int position) {
        // Auto-unboxing the Integer throws if a null id was put in the list.
        int uid = this.getItem(position);
        holder.bind(Cache.getUserRepository().get(uid));
    }

    @Override
    public int getItemCount() {
        return this.mDataList.size();
    }

    public class BlackListViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener, View.OnClickListener {
        private ImageView icon_iv;
        private TextView name_tv;

        BlackListViewHolder(View itemView) {
            super(itemView);
            this.icon_iv = itemView.findViewById(R.id.blacklist_item_icon_iv);
            this.name_tv = itemView.findViewById(R.id.blacklist_item_name_tv);
            itemView.setOnLongClickListener(this);
            itemView.setOnClickListener(this);
        }

        /**
         * A null user, meaning one not found in the cache, gets the default avatar and default
         * nickname, so a recycled row never keeps another user's data.
         */
        public void bind(UserObject user) {
            if (user != null) {
                ImageLoader.loadNormal(mContext, user.getAvatarUrl(), this.icon_iv);
                this.name_tv.setText(user.getNickName());
            } else {
                ImageLoader.loadDefaultAvatar(mContext, this.icon_iv);
                this.name_tv.setText(R.string.default_nick_name);
            }
        }

        @Override
        public void onClick(View v) {
            if (mClickListener != null) {
                // getAdapterPosition can return RecyclerView.NO_POSITION while the row is being
                // removed; the value is passed to the listener unchecked.
                mClickListener.onItemClick(this.getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (mLongClickListener != null) {
                mLongClickListener.onItemLongClick(this.getAdapterPosition());
            }
            // Returning true consumes the long press, so the plain click listener does not also
            // fire for the same touch.
            return true;
        }
    }

}
