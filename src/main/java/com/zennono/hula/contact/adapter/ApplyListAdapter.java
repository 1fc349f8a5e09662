/*
 * Backs a list of friend applications. It keeps its own copy of the Apply records, lets callers
 * change or drop them in place by fid, and renders each one with the applicant's cached profile,
 * the request message and an expiry or state label. Taps and long presses on a row go to the
 * SimpleViewListener through onViewAction with a numeric action code, passing either the Apply or
 * its fid.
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
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.db.model.Apply;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ApplyListAdapter extends RecyclerView.Adapter<ApplyListAdapter.NewFriendsViewHolder> {

    private Context mContext;

    private List<Apply> mDataList;

    private SimpleViewListener mListener;

    public ApplyListAdapter(Context context, SimpleViewListener listener) {
        mContext = context;
        mListener = listener;
        mDataList = new ArrayList<>();
    }

    /**
     * Copies the given records into the adapter's own list, so later changes to the caller's list
     * do not leak in; null or empty input leaves the list empty.
     */
    public void updateList(List<Apply> list) {
        mDataList.clear();
        if (list != null && !list.isEmpty()) {
            mDataList.addAll(list);
        }
    }

    /**
     * Returns the live backing list, not a copy, so edits made through it change what the adapter
     * binds.
     */
    public List<Apply> getList() {
        return mDataList;
    }

    /**
     * Ignores fid values of zero or below and changes only the first record with a matching fid;
     * the new state shows on the next bind.
     */
    public void updateState(int fid, int state) {
        if (fid <= 0) {
            return;
        }
        for (Apply apply : mDataList) {
            if (apply.getFid() == fid) {
                apply.setState(state);
                break;
            }
        }
    }

    public void removeItem(int fid) {
        // Removing through the iterator avoids a ConcurrentModificationException; only the first
        // record with the fid is removed, and an unknown fid changes nothing.
        Iterator<Apply> iterator = mDataList.iterator();
        while (iterator.hasNext()) {
            Apply item = iterator.next();
            if (item.getFid() == fid) {
                iterator.remove();
                break;
            }
        }
    }

    public Apply getItem(int index) {
        return mDataList.get(index);
    }

    @NonNull
    @Override
    public NewFriendsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_new_friend_layout, parent, false);
        return new NewFriendsViewHolder(view, mListener);
    }

    @Override
    public void onBindViewHolder(@NonNull NewFriendsViewHolder holder, int position) {
        holder.bind(getItem(position), position);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    class NewFriendsViewHolder extends BaseViewHolder<Apply> implements View.OnClickListener,
            View.OnLongClickListener {

        private ImageView icon_iv;

        private TextView name_tv;

        private TextView desc_tv;

        private TextView accept_tv;

        private TextView state_tv;

        NewFriendsViewHolder(View itemView, SimpleViewListener listener) {
            super(itemView, listener);
            icon_iv = itemView.findViewById(R.id.new_friend_icon_iv);
            name_tv = itemView.findViewById(R.id.new_friend_name_tv);
            desc_tv = itemView.findViewById(R.id.new_friend_desc_tv);
            accept_tv = itemView.findViewById(R.id.new_friend_accept_tv);
            state_tv = itemView.findViewById(R.id.new_friend_state_tv);
            accept_tv.setOnClickListener(this);
            icon_iv.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void bind(Apply apply, int position) {
            // Profile data comes from the user cache by fid; on a cache miss the row falls back to
            // the default avatar and nickname.
            UserObject user = Cache.getUserRepository().get(apply.getFid());
            if (user != null) {
                ImageLoader.loadNormal(ApplyListAdapter.this.mContext, user.getAvatarUrl(), icon_iv);
                name_tv.setText(Users.getName(user));
            } else {
                ImageLoader.loadDefaultAvatar(ApplyListAdapter.this.mContext, icon_iv);
                name_tv.setText(R.string.default_nick_name);
            }
            if (StringUtils.isNullOrEmpty(apply.getContent())) {
                desc_tv.setText(R.string.default_apply_content);
            } else {
                desc_tv.setText(apply.getContent());
            }
            // getTime is treated as an expiry in seconds since the epoch: with now at 1000 s and
            // time 999 the row shows overdue whatever its state, while time 1000 falls through to
            // the state switch.
            long time = Math.round(apply.getTime());
            if (System.currentTimeMillis() / 1000 > time) {
                accept_tv.setVisibility(View.GONE);
                state_tv.setVisibility(View.VISIBLE);
                state_tv.setText(R.string.overdue);
            } else {
                // State 1 offers the accept button, 2 shows added, -1 and 0 hide both views, and
                // -2 shows overdue; any other value leaves both views as a recycled holder last
                // set them.
                switch (apply.getState()) {
                    case 1:
                        accept_tv.setVisibility(View.VISIBLE);
                        state_tv.setVisibility(View.GONE);
                        accept_tv.setText(R.string.accept);
                        break;
                    case 2:
                        accept_tv.setVisibility(View.GONE);
                        state_tv.setVisibility(View.VISIBLE);
                        state_tv.setText(R.string.added);
                        break;
                    case -1:
                    case 0:
                        accept_tv.setVisibility(View.GONE);
                        state_tv.setVisibility(View.GONE);
                        break;
                    case -2:
                        accept_tv.setVisibility(View.GONE);
                        state_tv.setVisibility(View.VISIBLE);
                        state_tv.setText(R.string.overdue);
                        break;
                }
            }
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.new_friend_accept_tv) {
                // Action 2 passes the whole Apply, whereas the icon tap (1) and the long press (3)
                // pass only the fid.
                onViewAction(2, ApplyListAdapter.this.getItem(getAdapterPosition()));
            } else if (v.getId() == R.id.new_friend_icon_iv) {
                onViewAction(1, ApplyListAdapter.this.getItem(getAdapterPosition()).getFid());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            onViewAction(3, ApplyListAdapter.this.getItem(getAdapterPosition()).getFid());
            // Returning true consumes the long press, so no click is delivered after it.
            return true;
        }
    }
}
