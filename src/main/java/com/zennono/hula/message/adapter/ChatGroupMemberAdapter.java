package com.zennono.hula.message.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.db.mgt.FriendDBManager;
import com.zennono.hula.core.db.mgt.IMMemberDBManager;
import com.zennono.hula.core.db.model.ChatMember;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.nav.RequestCode;
import com.zennono.hula.core.utils.PinyinUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.message.R;
import com.zennono.hula.message.item.MemberItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Group member grid; negative uids mark the add and remove tiles, which never clash with real
 * member ids.
 */
public class ChatGroupMemberAdapter extends RecyclerView.Adapter<ChatGroupMemberAdapter.GroupMemberViewHolder> {

    private static final int ADDITION = -1;

    private static final int SUBTRACTION = -2;

    private Context mContext;
    private List<MemberItem> mSearchList;
    private List<MemberItem> mDataList;
    private List<Integer> mUserList;
    private String mGroupId;
    private String mKeyword;

    public ChatGroupMemberAdapter(Context context) {
        mContext = context;
        mSearchList = new ArrayList<>();
        mDataList = new ArrayList<>();
        mUserList = new ArrayList<>();
    }

    /**
     * Members whose user record is not cached yet are marked temp, and their ids are collected in
     * mUserList so the caller can fetch them.
     */
    public void initData(String groupId, boolean master) {
        mGroupId = groupId;
        mUserList.clear();
        mDataList.clear();
        List<ChatMember> list = IMMemberDBManager.getInstance().getList(AppData.getUid(), groupId);
        // With no members the list stays empty, so the add and remove tiles are not shown either.
        if (!list.isEmpty()) {
            for (ChatMember member : list) {
                MemberItem item = new MemberItem();
                item.setUid(member.getMid());
                if (!setUserItem(item, groupId)) {
                    item.setTemp(true);
                    mUserList.add(member.getMid());
                }
                mDataList.add(item);
            }
            mDataList.add(new MemberItem(ADDITION));
            // Only the group master gets the remove tile.
            if (master) {
                mDataList.add(new MemberItem(SUBTRACTION));
            }
            sortList();
        }
    }

    public boolean search(String text) {
        mSearchList.clear();
        mKeyword = text;
        // The keyword is quoted, so regex characters in the text match literally; for example
        // "a.b" matches only "a.b".
        Pattern pattern = Pattern.compile("(" + Pattern.quote(mKeyword) + ")", Pattern.CASE_INSENSITIVE);
        for (MemberItem obj : mDataList) {
            if (StringUtils.matcher(pattern, obj.getName())) {
                mSearchList.add(obj);
            }
        }
        // Returns whether anything matched; once a search has run, the adapter shows the search
        // list until clearSearch resets the keyword.
        return mSearchList.size() > 0;
    }

    public void clearSearch() {
        mSearchList.clear();
        mKeyword = null;
    }

    /**
     * Name priority: the user's friend remark, then the member's group alias, then the nickname.
     */
    private String getAlias(UserObject userObject, String groupId) {
        String alias = FriendDBManager.getInstance().getRemark(AppData.getUid(), userObject.getUid());
        if (!StringUtils.isEmpty(alias)) {
            return alias;
        } else {
            alias = IMMemberDBManager.getInstance().getAlias(AppData.getUid(), groupId, userObject.getUid());
            if (!StringUtils.isEmpty(alias)) {
                return alias;
            }
        }
        return userObject.getNickName();
    }

    private void sortList() {
        // Temp members sort after resolved ones, and each group is ordered by name. The add and
        // remove tiles always stay at the end, add before remove.
        Collections.sort(mDataList, (o1, o2) -> {
            if (o1.getUid() < 0 || o2.getUid() < 0) {
                return Integer.compare(o2.getUid(), o1.getUid());
            }
            if (o1.isTemp() != o2.isTemp()) {
                return o1.isTemp() ? 1 : -1;
            }
            return StringUtils.compare(o1.getName(), o2.getName());
        });
    }

    public List<Integer> getUserList() {
        return mUserList;
    }

    /**
     * mUserList is rebuilt to hold only members that are still unresolved after trying the cache
     * again.
     */
    public void refreshList(String groupId) {
        mUserList.clear();
        for (MemberItem item : mDataList) {
            if (item.isTemp()) {
                if (!setUserItem(item, groupId)) {
                    mUserList.add(item.getUid());
                }
            }
        }
        sortList();
    }

    public void refreshItem(String groupId, Integer uid) {
        for (MemberItem item : mDataList) {
            // uid is a boxed Integer, so == unboxes it against the int uid. remove(uid) removes by
            // object, not by index.
            if (item.isTemp() && uid == item.getUid()) {
                setUserItem(item, groupId);
                mUserList.remove(uid);
                break;
            }
        }
        sortList();
    }

    public void updateItem(String groupId, int uid) {
        for (MemberItem item : mDataList) {
            if (uid == item.getUid()) {
                setUserItem(item, groupId);
                break;
            }
        }
        sortList();
    }

    /**
     * Returns false and leaves the item unchanged when the user is not in the cache. The letter
     * falls back to "#" when no first letter can be found for the name.
     */
    private boolean setUserItem(MemberItem item, String groupId) {
        UserObject userObject = Cache.getUserRepository().get(item.getUid());
        if (userObject != null) {
            item.setName(getAlias(userObject, groupId));
            item.setAvatar(userObject.getAvatarUrl());
            String prefix = PinyinUtils.getFirstLetter(item.getName());
            item.setLetter(StringUtils.isEmpty(prefix) ? "#" : prefix);
            item.setTemp(false);
            return true;
        }
        return false;
    }

    private MemberItem getItem(int position) {
        return mKeyword == null ? mDataList.get(position) : mSearchList.get(position);
    }

    @NonNull
    @Override
    public GroupMemberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_chat_group_member_layout, parent, false);
        return new GroupMemberViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GroupMemberViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    @Override
    public int getItemCount() {
        return mKeyword == null ? mDataList.size() : mSearchList.size();
    }

    public class GroupMemberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView icon_iv;
        private TextView name_tv;

        GroupMemberViewHolder(View itemView) {
            super(itemView);
            icon_iv = itemView.findViewById(R.id.chat_member_item_icon_iv);
            name_tv = itemView.findViewById(R.id.chat_member_item_name_tv);
            itemView.setOnClickListener(this);
        }

        public void bind(MemberItem obj) {
            switch (obj.getUid()) {
                case SUBTRACTION:
                    name_tv.setVisibility(View.INVISIBLE);
                    ImageLoader.loadRes(mContext, R.drawable.common_circle_minus, icon_iv);
                    break;
                case ADDITION:
                    name_tv.setVisibility(View.INVISIBLE);
                    ImageLoader.loadRes(mContext, R.drawable.common_circle_plus, icon_iv);
                    break;
                default:
                    name_tv.setVisibility(View.VISIBLE);
                    ImageLoader.loadNormal(mContext, obj.getAvatar(), icon_iv);
                    name_tv.setText(obj.getName());
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            MemberItem item = getItem(getAdapterPosition());
            switch (item.getUid()) {
                case ADDITION:
                    ArrayList<Integer> arrayList = IMMemberDBManager.getInstance().getArrayList(AppData.getUid(), mGroupId);
                    // Passes the current member ids so the contact picker knows who is already in
                    // the group.
                    Navigation.startSelectContactsActivity((BaseActivity) mContext, mGroupId, arrayList, RequestCode.SELECT_CONTACTS);
                    break;
                case SUBTRACTION:
                    Navigation.startChatGroupRemoveMemberActivity((BaseActivity) mContext, mGroupId, RequestCode.CHAT_GROUP_REMOVE_MEMBER);
                    break;
                default:
                    Navigation.startHomePageActivity((BaseActivity) mContext, RequestCode.HOME_PAGE, item.getUid());
                    break;
            }
        }
    }
}
