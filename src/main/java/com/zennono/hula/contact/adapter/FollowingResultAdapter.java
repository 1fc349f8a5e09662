/*
 * Shows search results as rows with an avatar and a name. Each row holds only a user id, and the
 * profile is read from the user cache when the row binds, so a row shows whatever the cache holds
 * at that moment. Tapping a row opens that user's home page with the HOME_PAGE request code.
 * updateData and clearData change the backing list but do not notify the RecyclerView, so the
 * caller must refresh it afterwards.
 */
package com.zennono.hula.contact.adapter;

import android.content.Context;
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

// 关注搜索结果适配器
public class FollowingResultAdapter extends  RecyclerView.Adapter<FollowingResultAdapter.FollowingViewHolder> {

    /**
     * Assigned once in the constructor and only refilled in place, so adapter positions always
     * index this list.
     */
    private List<SearchResultData> mDataList;
    private Context mContext;

    public FollowingResultAdapter(Context context){
        this.mContext = context;
        this.mDataList = new ArrayList<SearchResultData>();
    }

    /**
     * Replaces the whole list, and a null or empty input leaves it empty; passing null after three
     * results removes all three rows.
     */
    public void updateData(List<SearchResultData> mData){
        this.mDataList.clear();
        if(mData == null || mData.isEmpty()){
            return;
        }
        this.mDataList.addAll(mData);
    }

    public void clearData(){
        this.mDataList.clear();
    }


    @Override
    public FollowingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_following_layout, parent, false);
        return new FollowingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FollowingViewHolder holder, int position) {
        SearchResultData data = getItem(position);
        // The lookup returns null for a user who is not cached yet, and bind then shows the
        // default avatar and default nickname.
        UserObject user = Cache.getUserRepository().get(data.getUid());
        holder.bind(user);
    }

    public SearchResultData getItem(int pos){
        return mDataList.get(pos);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    class FollowingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private ImageView icon_iv;
        private TextView name_tv;

        FollowingViewHolder(View itemView) {
            super(itemView);
            this.icon_iv = itemView.findViewById(R.id.following_item_icon_iv);
            this.name_tv = itemView.findViewById(R.id.following_item_name_tv);
            itemView.setOnClickListener(this);
        }

        public void bind(UserObject user){
            if(user != null){
                ImageLoader.loadNormal(mContext,user.getAvatarUrl(),icon_iv);
                name_tv.setText(Users.getName(user));
            }else{
                ImageLoader.loadDefaultAvatar(mContext,icon_iv);
                name_tv.setText(R.string.default_nick_name);
            }
        }

        @Override
        public void onClick(View v) {
            SearchResultData data = getItem(getAdapterPosition());
            // The context must be a BaseActivity or this cast fails.
            Navigation.startHomePageActivity((BaseActivity) mContext, RequestCode.HOME_PAGE,data.getUid());
        }
    }
}
