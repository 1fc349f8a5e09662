/*
 * Shows a list of user uids as follower rows. Each uid is looked up in the user cache only when
 * its row is bound, so a row shows the cached avatar and name, or the default avatar and nickname
 * when the user is not cached. updateData replaces the uids and addData appends more. Tapping a
 * row opens that user's home page, which casts the Context to BaseActivity, so the adapter must be
 * built with one.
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
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.nav.RequestCode;

import java.util.ArrayList;
import java.util.List;

public class FollowerListAdapter extends RecyclerView.Adapter<FollowerListAdapter.FollowerViewHolder> {

    private List<Integer> mDataList;
    private Context mContext;

    public FollowerListAdapter(Context mContext) {
        this.mContext = mContext;
        this.mDataList = new ArrayList<>();
    }

    public void updateData(List<Integer> list) {
        mDataList.clear();
        addData(list);
    }

    public void addData(List<Integer> list) {
        // Null or empty input is ignored, and there is no duplicate check, so a uid passed twice
        // is shown twice.
        if (list != null && !list.isEmpty()) {
            mDataList.addAll(list);
        }
    }

    /**
     * Returns the live backing list, so changes made through it alter what the adapter shows.
     */
    public List<Integer> getList() {
        return mDataList;
    }

    public int getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public FollowerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_follower_layout, parent, false);
        return new FollowerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FollowerViewHolder holder, int position) {
        int uid = getItem(position);
        // The cache may return null; bind then falls back to the defaults.
        holder.bind(Cache.getUserRepository().get(uid));
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    class FollowerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView icon_iv;
        private TextView name_tv;

        FollowerViewHolder(View itemView) {
            super(itemView);
            icon_iv = itemView.findViewById(R.id.follower_item_icon_iv);
            name_tv = itemView.findViewById(R.id.follower_item_name_tv);
            itemView.setOnClickListener(this);
        }

        void bind(UserObject object) {
            if (object != null) {
                ImageLoader.loadNormal(mContext, object.getAvatarUrl(), icon_iv);
                name_tv.setText(Users.getName(object));
            } else {
                ImageLoader.loadDefaultAvatar(mContext, icon_iv);
                name_tv.setText(R.string.default_nick_name);
            }
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's position when it is tapped, not when it was
            // bound.
            int uid = getItem(getAdapterPosition());
            Navigation.startHomePageActivity((BaseActivity) mContext,
                    RequestCode.HOME_PAGE, uid);
        }
    }
}
