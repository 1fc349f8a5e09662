/*
 * Builds the new-friends screen from two groups of typed rows: pending friend requests read from
 * ApplyDBManager for the current user, and recommended people passed in by the caller. Each group
 * is a title row followed by item rows, and every row carries a group id so that a group can be
 * removed by that id. getItemViewType returns the row's type, which selects one of three holders
 * in onCreateViewHolder. The holders report taps through numbered onViewAction codes and do not
 * act on them themselves. updateApplyList puts the request group at the top, and
 * updateSelectedList appends the recommendation group at the end.
 */
package com.zennono.hula.contact.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.contact.R;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.data.SelectedUserData;
import com.zennono.hula.core.db.mgt.ApplyDBManager;
import com.zennono.hula.core.db.model.Apply;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.ui.base.BaseViewAdapter;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class NewFriendsAdapter2 extends BaseViewAdapter<BaseViewHolder<ViewData>> {

    public NewFriendsAdapter2(Context context, SimpleViewListener listener){
        super(context,listener);
    }

    /**
     * Removes any earlier request rows first, so repeated calls replace the group instead of
     * stacking it. If the query returns nothing, the whole group is gone, including its title.
     */
    public void updateApplyList(){
        this.deleteGroup("request");
        List<Apply> applyList  = ApplyDBManager.getInstance().getApplyList(AppData.getUid(),3);
        if(applyList != null && !applyList.isEmpty()){
            List<ViewData> applyItems = new ArrayList<>();
            // Title rows carry no data; the group id alone tells TitleViewHolder which heading to
            // show.
            ViewData title = new ViewData(null, 1,"request");
            applyItems.add(title);
            for(Apply apply : applyList){
                ViewData item = new ViewData(apply, 2,"request");
                applyItems.add(item);
            }
            // Inserting at index 0 keeps the requests above any recommended rows that
            // updateSelectedList already added.
            this.addList(0,applyItems);
        }
    }

    /**
     * Rows go after whatever is already listed, and a null or empty list adds nothing, not even a
     * title.
     */
    public void updateSelectedList(List<SelectedUserData> list){
        if(list != null && !list.isEmpty()){
            ViewData title = new ViewData(null, 1,"selected");
            this.addItem(title);
            for(SelectedUserData data : list){
                ViewData item = new ViewData(data, 3,"selected");
                this.addItem(item);
            }
        }
    }

    /**
     * Collects the user id of every request row and every recommended row in list order, skipping
     * titles, so a person in both groups appears twice. For rows [title, apply with fid 7, title,
     * selected with uid 9] it returns [7, 9].
     */
    public List<Integer> getTempList(){
        List<Integer> list = new ArrayList<>();
        for(ViewData data : mDataList){
            if(data.getType() == 2){
                Apply apply = (Apply) data.getData();
                list.add(apply.getFid());
            }else if(data.getType() == 3){
                SelectedUserData user = (SelectedUserData) data.getData();
                list.add(user.getUid());
            }
        }
        return list;
    }

    @Override
    public int getItemViewType(int position) {
        ViewData data =  getItem(position);
        // Returning the stored type makes onCreateViewHolder receive 1, 2 or 3 as its viewType.
        return data.getType();
    }

    @Override
    @NonNull
    public BaseViewHolder<ViewData> onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder = null;
        View view;
        // 1: title, 2: friend request, 3: recommended person
        switch (viewType) {
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_friend_title_layout,parent,false);
                viewHolder = new TitleViewHolder(view,mListener);
                break;
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_friend_layout,parent,false);
                viewHolder = new ApplyViewHolder(view,mListener);
                break;
            case 3:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selected_people_layout,parent,false);
                viewHolder = new PeopleViewHolder(view,mListener);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder<ViewData> holder, int position) {
        ViewData data = getItem(position);
        holder.bind(data,position);
    }

    private class TitleViewHolder extends BaseViewHolder<ViewData> implements View.OnClickListener {

        /**
         * Saved in bind so that onClick can tell whether this title heads the request group.
         */
        private String mGroupId;
        private TextView new_friend_title_view;
        private TextView new_friend_more_view;

        TitleViewHolder(View itemView, SimpleViewListener listener) {
            super(itemView,listener);
            new_friend_title_view = itemView.findViewById(R.id.new_friend_title_view);
            new_friend_more_view = itemView.findViewById(R.id.new_friend_more_view);
            new_friend_more_view.setOnClickListener(this);
        }

        @Override
        public void bind(ViewData obj, int position) {
            this.mGroupId = obj.getGroupId();
            // Only the request group shows the "more" link; the recommendation heading sets it to
            // GONE so it takes no space.
            if(StringUtils.equals(obj.getGroupId(), "request")){
                new_friend_more_view.setVisibility(View.VISIBLE);
                new_friend_title_view.setText(R.string.new_friend_title);
            }else{
                new_friend_more_view.setVisibility(View.GONE);
                new_friend_title_view.setText(R.string.recommend_friend_title);
            }
        }

        @Override
        public void onClick(View v) {
            if(StringUtils.equals(this.mGroupId, "request")){
                // Code 4 is reported with no payload, and a tap on any other group's title reports
                // nothing.
                onViewAction(4);
            }
        }
    }

    private class ApplyViewHolder extends BaseViewHolder<ViewData> implements View.OnClickListener, View.OnLongClickListener {

        private ImageView icon_iv;
        private TextView name_tv;
        private TextView desc_tv;
        private TextView accept_tv;
        private TextView state_tv;

        ApplyViewHolder(View itemView, SimpleViewListener listener) {
            super(itemView,listener);
            this.icon_iv = itemView.findViewById(R.id.new_friend_icon_iv);
            this.name_tv = itemView.findViewById(R.id.new_friend_name_tv);
            this.desc_tv = itemView.findViewById(R.id.new_friend_desc_tv);
            this.accept_tv = itemView.findViewById(R.id.new_friend_accept_tv);
            this.state_tv = itemView.findViewById(R.id.new_friend_state_tv);
            accept_tv.setOnClickListener(this);
            icon_iv.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void bind(ViewData obj,int position){
            final Apply apply = (Apply) obj.getData();
            // The requester is looked up by fid, and a profile missing from the cache falls back
            // to the default avatar and nickname.
            UserObject user = Cache.getUserRepository().get(apply.getFid());
            if(user != null){
                ImageLoader.loadNormal(mContext,user.getAvatarUrl(),icon_iv);
                name_tv.setText(Users.getName(user));
            }else{
                ImageLoader.loadDefaultAvatar(mContext,icon_iv);
                name_tv.setText(R.string.default_nick_name);
            }
            if(StringUtils.isNullOrEmpty(apply.getContent())){
                desc_tv.setText(R.string.default_apply_content);
            }else{
                desc_tv.setText(apply.getContent());
            }
            // The apply time is rounded to whole seconds and compared with the current time in
            // seconds. A time of 1000.4 rounds to 1000, so at second 1001 the row shows overdue.
            long deadLine = Math.round(apply.getTime());
            long now = System.currentTimeMillis()/1000;
            if(now > deadLine){
                accept_tv.setVisibility(View.GONE);
                state_tv.setVisibility(View.VISIBLE);
                state_tv.setText(R.string.overdue);
                // Returning here skips the state switch, so an expired request never shows the
                // accept button, whatever its state.
                return;
            }
            // State 1 is the only one that shows the accept button. States -2 and 2 show a status
            // text, and states -1 and 0 hide both views.
            switch (apply.getState()){
                case -2:
                    accept_tv.setVisibility(View.GONE);
                    state_tv.setVisibility(View.VISIBLE);
                    state_tv.setText(R.string.overdue);
                    break;
                case -1:
                    accept_tv.setVisibility(View.GONE);
                    state_tv.setVisibility(View.GONE);
                    break;
                case 0:
                    accept_tv.setVisibility(View.GONE);
                    state_tv.setVisibility(View.GONE);
                    break;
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
            }
        }

        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.new_friend_accept_tv){
                // getAdapterPosition is negative when the holder no longer has a place in the
                // adapter, and such taps are ignored.
                int position = getAdapterPosition();
                if(position >= 0){
                    ViewData data = getItem(position);
                    Apply apply = (Apply) data.getData();
                    // Tapping accept reports code 2 with the whole Apply object, while tapping the
                    // avatar reports code 1 with only the requester id.
                    onViewAction(2,apply);
                }
            }else if(v.getId() == R.id.new_friend_icon_iv){
                int position = getAdapterPosition();
                if(position >= 0){
                    ViewData data = getItem(position);
                    Apply apply = (Apply) data.getData();
                    onViewAction(1,apply.getFid());
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            ViewData data = getItem(getAdapterPosition());
            Apply apply = (Apply) data.getData();
            // Long pressing reports code 3 with the requester id, and returning true consumes the
            // press so that no click follows it.
            onViewAction(3,apply.getFid());
            return true;
        }
    }

    private class PeopleViewHolder extends BaseViewHolder<ViewData> implements View.OnClickListener {

        private ImageView people_item_icon_iv;
        private TextView people_item_name_tv;
        private TextView people_item_from_tv;
        private TextView people_item_add_tv;

        PeopleViewHolder(View itemView,SimpleViewListener listener) {
            super(itemView,listener);
            people_item_icon_iv = itemView.findViewById(R.id.people_item_icon_iv);
            people_item_name_tv = itemView.findViewById(R.id.people_item_name_tv);
            people_item_from_tv = itemView.findViewById(R.id.people_item_from_tv);
            people_item_add_tv = itemView.findViewById(R.id.people_item_add_tv);
            people_item_icon_iv.setOnClickListener(this);
            people_item_add_tv.setOnClickListener(this);
        }

        @Override
        public void bind(ViewData obj, int position) {
            // Recommended rows carry a SelectedUserData whose type and count decide the source
            // line under the name.
            SelectedUserData user = (SelectedUserData) obj.getData();
            UserObject uo = Cache.getUserRepository().get(user.getUid());
            if(uo != null) {
                ImageLoader.loadNormal(mContext,uo.getAvatarUrl(),people_item_icon_iv);
                people_item_name_tv.setText(Users.getName(uo));
            }else{
                ImageLoader.loadDefaultAvatar(mContext,people_item_icon_iv);
                people_item_name_tv.setText(R.string.default_nick_name);
            }
            setFromType(user.getType(),user.getCount());
        }

        /**
         * Type 1 shows the mutual friend count; a count of 3 fills the mutual_friend string with
         * 3. Types 2 and 3 show fixed text, and any other type leaves the text from an earlier
         * bind.
         */
        private void setFromType(int type,int count){
            switch (type){
                case 1:
                    String fri = StringUtils.format(R.string.mutual_friend,count);
                    people_item_from_tv.setText(fri);
                    break;
                case 2:
                    people_item_from_tv.setText(R.string.address_book_friend);
                    break;
                case 3:
                    people_item_from_tv.setText(R.string.face_book_friend);
                    break;
            }
        }

        @Override
        public void onClick(View view) {
            ViewData data = getItem(getAdapterPosition());
            SelectedUserData user = (SelectedUserData) data.getData();
            if(view.getId() == R.id.people_item_add_tv){
                // The add button reports code 5 with the id and the nickname that Users resolves.
                // The avatar reports code 1 with the id, the same code the request rows use for
                // their avatars.
                String content = Users.getNickName(user.getUid());
                onViewAction(5,user.getUid(),content);
            }else if(view.getId() == R.id.people_item_icon_iv){
                onViewAction(1,user.getUid());
            }
        }
    }

}
