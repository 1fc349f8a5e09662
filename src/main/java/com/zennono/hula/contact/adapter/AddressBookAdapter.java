/*
 * RecyclerView adapter over the uids of the current user's contacts, loaded from ContactDBManager
 * by updateData. It holds the full list and a filtered list, and mSearching picks which one
 * getItem and getItemCount read, so startSearch and clearSearch switch what is shown. None of
 * these methods notify the adapter, so the caller must refresh the list after calling them. Each
 * row takes its alias from the contact database, its avatar and nickname from the user cache, and
 * a friend state that chooses between an add button and a status text. Taps on the add button
 * reach the listener as an adapter position.
 */
package com.zennono.hula.contact.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.contact.R;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.db.mgt.ContactDBManager;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class AddressBookAdapter extends RecyclerView.Adapter<AddressBookAdapter.AddressBookViewHolder> {

    private Context mContext;

    /**
     * Uids of all contacts; refilled only by updateData and handed out as the same object by
     * getData.
     */
    private List<Integer> mDataList;

    private SimpleOnItemClickListener mListener;

    /**
     * Uids from mDataList that matched the last startSearch, kept in the same order.
     */
    private List<Integer> mSearchList;

    /**
     * When true, positions index into mSearchList instead of mDataList.
     */
    private boolean mSearching;

    public AddressBookAdapter(Context context, SimpleOnItemClickListener listener) {
        mContext = context;
        mListener = listener;
        mSearchList = new ArrayList<>();
        mDataList = new ArrayList<>();
    }

    @NonNull
    @Override
    public AddressBookViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_address_book_layout, parent, false);
        return new AddressBookViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AddressBookViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    public void updateData() {
        List<Integer> idList = ContactDBManager.getInstance().getIdList(AppData.getUid(), true, true);
        // Clearing first means a null or empty result leaves an empty list rather than old
        // entries.
        mDataList.clear();
        if (idList != null && !idList.isEmpty()) {
            mDataList.addAll(idList);
        }
    }

    /**
     * Returns the live list, not a copy, so changes made through it change what the adapter shows.
     */
    public List<Integer> getData() {
        return mDataList;
    }

    public void clearSearch() {
        // Leaving search mode is enough to show the full list again; the filtered list object is
        // kept and only emptied.
        mSearching = false;
        if (mSearchList != null) {
            mSearchList.clear();
        }
    }

    public void startSearch(String search) {
        mSearchList.clear();
        mSearching = true;
        // Pattern.quote makes the input literal, so "a.b" matches only those three characters, and
        // CASE_INSENSITIVE lets "TOM" match "tom".
        Pattern regex = Pattern.compile("(" + Pattern.quote(search) + ")", Pattern.CASE_INSENSITIVE);
        // Filters mDataList, so searching before updateData has filled it finds nothing.
        for (int uid : mDataList) {
            String name = ContactDBManager.getInstance().getName(AppData.getUid(), uid);
            if (StringUtils.matcher(regex, name)) {
                mSearchList.add(uid);
            } else {
                // 备注名不匹配时，再匹配缓存用户的昵称
                UserObject user = Cache.getUserRepository().get(uid);
                // Uids with no cached user cannot match on nickname and are left out.
                if (user == null) {
                    continue;
                }
                if (StringUtils.matcher(regex, user.getNickName())) {
                    mSearchList.add(uid);
                }
            }
        }
    }

    /**
     * The index is read against whichever list mSearching selects; a position taken from the other
     * list can be out of range.
     */
    public Integer getItem(int index) {
        if (mSearching) {
            return mSearchList.get(index);
        } else {
            return mDataList.get(index);
        }
    }

    @Override
    public int getItemCount() {
        if (mSearching) {
            return mSearchList.size();
        } else {
            return mDataList.size();
        }
    }

    public class AddressBookViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView icon_iv;

        private TextView name_tv;

        private TextView nick_tv;

        private TextView add_tv;

        private TextView state_tv;

        AddressBookViewHolder(View itemView) {
            super(itemView);
            icon_iv = itemView.findViewById(R.id.address_book_item_icon_iv);
            name_tv = itemView.findViewById(R.id.address_book_item_name_tv);
            nick_tv = itemView.findViewById(R.id.address_book_item_nick_tv);
            add_tv = itemView.findViewById(R.id.address_book_item_add_tv);
            state_tv = itemView.findViewById(R.id.address_book_item_state_tv);
            // Only the add button listens for clicks, not the whole row.
            add_tv.setOnClickListener(this);
        }

        public void bind(int uid) {
            String alias = ContactDBManager.getInstance().getName(AppData.getUid(), uid);
            UserObject user = Cache.getUserRepository().get(uid);
            int type = ContactDBManager.getInstance().getFriend(AppData.getUid(), uid);
            // Without a cached user the row falls back to the default avatar and hides the
            // nickname line.
            if (user != null) {
                ImageLoader.loadNormal(mContext, user.getAvatarUrl(), icon_iv);
                nick_tv.setText(StringUtils.format(R.string.nickname_prefix, user.getNickName()));
                nick_tv.setVisibility(View.VISIBLE);
            } else {
                ImageLoader.loadDefaultAvatar(mContext, icon_iv);
                nick_tv.setVisibility(View.GONE);
            }
            name_tv.setText(alias);
            // The state from getFriend picks what is shown: 0 shows the add button, 1 shows
            // waiting_for_validation, and 2 shows added, each hiding the other view.
            switch (type) {
                case 0:
                    state_tv.setVisibility(View.GONE);
                    add_tv.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    state_tv.setVisibility(View.VISIBLE);
                    add_tv.setVisibility(View.GONE);
                    state_tv.setText(R.string.waiting_for_validation);
                    break;

                case 2:
                    state_tv.setVisibility(View.VISIBLE);
                    add_tv.setVisibility(View.GONE);
                    state_tv.setText(R.string.added);
                    break;
            }
        }

        @Override
        public void onClick(View view) {
            if (mListener != null) {
                // In search mode this position indexes mSearchList, so the listener should resolve
                // it through getItem rather than getData.
                mListener.onItemClick(getAdapterPosition());
            }
        }
    }

}
