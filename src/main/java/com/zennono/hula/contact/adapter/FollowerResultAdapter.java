/*
 * Shows search results as follower rows. Only each result's uid is used; it is looked up in the
 * user cache when the row is bound, giving the cached avatar and name, or the default avatar and
 * nickname for an uncached user. updateData replaces the results, and null or empty input leaves
 * the list empty; clearData empties it. Tapping a row opens that user's home page, which casts the
 * Context to BaseActivity, so the adapter must be built with one.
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
import com.zennono.hula.core.data.SearchResultData;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.nav.RequestCode;

import java.util.ArrayList;
import java.util.List;

public class FollowerResultAdapter extends RecyclerView.Adapter<FollowerResultAdapter.FollowerViewHolder> {

    private List<SearchResultData> mDataList;
    private Context mContext;

    public FollowerResultAdapter(Context mContext) {
        this.mContext = mContext;
        this.mDataList = new ArrayList<>();
    }

    public void updateData(List<SearchResultData> list) {
        mDataList.clear();
        if (list != null && !list.isEmpty()) {
            mDataList.addAll(list);
        }
    }

    public void clearData(){
        mDataList.clear();
    }

    @NonNull
    @Override
    public FollowerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_follower_layout, parent, false);
        return new FollowerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FollowerViewHolder holder, int position) {
        // Other fields of the result are not displayed; the row shows only what the cache holds
        // for this uid.
        int uid = getItem(position).getUid();
        holder.bind(Cache.getUserRepository().get(uid));
    }

    public SearchResultData getItem(int position) {
        return mDataList.get(position);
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
            // A null user, meaning not cached yet, gets the default avatar and default nickname.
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
            // getAdapterPosition gives the row's position at tap time, so the result opened
            // matches the row that was tapped.
            int uid = getItem(getAdapterPosition()).getUid();
            Navigation.startHomePageActivity((BaseActivity) mContext,
                    RequestCode.HOME_PAGE, uid);
        }
    }
}
