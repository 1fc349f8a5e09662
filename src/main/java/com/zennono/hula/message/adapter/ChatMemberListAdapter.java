/*
 * Shows every member of a group, the current user included, as a RecyclerView list with a check
 * box per row, searchable by a literal, case-insensitive name match that is highlighted. Loading,
 * cache filling and sorting follow ChatGroupTransferAdapter: members missing from the user cache
 * are marked temp, recorded in mTempList and sorted last until refreshList, refreshItem or
 * updateItem fill them. Selection lives in mStateArray keyed by uid, so it survives switching
 * between the full list and the search results; toggle, getSelectedCount and getSelectedList all
 * work from it. Tapping the check box reports the position to the listener, and tapping anywhere
 * else opens the member's home page.
 */
package com.zennono.hula.message.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.SparseIntArray;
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
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.nav.RequestCode;
import com.zennono.hula.core.utils.CompatUtils;
import com.zennono.hula.core.utils.PinyinUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.message.R;
import com.zennono.hula.message.item.MemberItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 群聊成员列表适配器
 *
 * @filename ChatMemberListAdapter
 */
public class ChatMemberListAdapter extends RecyclerView.Adapter<ChatMemberListAdapter.ChatGroupMemberViewHolder> {

    private Context mContext;
    private List<MemberItem> mDataList;
    private List<MemberItem> mSearchList;
    /**
     * Uids still missing from the user cache; getTempList hands out this same list, not a copy.
     */
    private List<Integer> mTempList;
    private SimpleOnItemClickListener mListener;
    /**
     * Selected uids mapped to 1; a key's presence is the selection, and absent keys read as 0.
     */
    private SparseIntArray mStateArray;
    /**
     * Non-null only while searching; it makes getItem and getItemCount use mSearchList.
     */
    private String mKeyword;
    private Pattern mPattern;
    /**
     * Highlight color for matched text, resolved once in the constructor.
     */
    private int mLightColor;

    public ChatMemberListAdapter(Context context, SimpleOnItemClickListener listener) {
        mContext = context;
        mListener = listener;
        mSearchList = new ArrayList<>();
        mDataList = new ArrayList<>();
        mTempList = new ArrayList<>();
        mStateArray = new SparseIntArray();
        mLightColor = CompatUtils.getColor(context, R.color.colorLightText);
    }

    /**
     * 初始化数据
     *
     * @param groupId 群ID
     */
    public void initData(String groupId) {
        // Unlike the transfer list, the current user is not skipped here.
        mDataList.clear();
        List<ChatMember> memberList = IMMemberDBManager.getInstance().getMemberList(AppData.getUid(), groupId);
        if (!memberList.isEmpty()) {
            for (ChatMember dbItem : memberList) {
                MemberItem item = new MemberItem();
                item.setUid(dbItem.getMid());
                // Cache misses stay in the list as temp items with no name or avatar until a
                // refresh fills them.
                if (!setUserItem(item, groupId)) {
                    item.setTemp(true);
                    mTempList.add(dbItem.getMid());
                }
                mDataList.add(item);
            }
            // 排序数据集(让没有从缓存取出用户对象的排在后面)
            sortList();
        }
    }

    /**
     * 搜索好友
     *
     * @param keyword 搜索关键字
     */
    public boolean search(String keyword) {
        mSearchList.clear();
        mKeyword = keyword;
        // Quoting makes the keyword literal, and CASE_INSENSITIVE lets "li" match "Lily";
        // getLightText reuses this pattern.
        mPattern = Pattern.compile("(" + Pattern.quote(mKeyword) + ")", Pattern.CASE_INSENSITIVE);

        for (MemberItem item : mDataList) {
            if (StringUtils.matcher(mPattern, item.getName())) {
                mSearchList.add(item);
            }
        }

        // True when at least one member matched the keyword.
        return mSearchList.size() > 0;
    }

    /**
     * 清空搜索条件
     */
    public void clearSearch() {
        // Switches back to the full list; selections in mStateArray are kept because they are
        // keyed by uid.
        mSearchList.clear();
        mKeyword = null;
        mPattern = null;
    }

    /**
     * 获取用户别名(按照好友备注->群内别名->用户昵称来)
     *
     * @param user    用户缓存对象
     * @param groupId 群ID
     * @return String
     */
    private String getAlias(UserObject user, String groupId) {
        // Name priority is friend remark, then group alias, then cached nickname; empty values
        // fall through to the next step.
        String remark = FriendDBManager.getInstance().getRemark(AppData.getUid(), user.getUid());
        if (!StringUtils.isEmpty(remark)) {
            return remark;
        }
        String alias = IMMemberDBManager.getInstance().getAlias(AppData.getUid(), groupId, user.getUid());
        if (!StringUtils.isEmpty(alias)) {
            return alias;
        }
        return user.getNickName();
    }

    /**
     * 排序列表 按照起始字母排序
     */
    private void sortList() {
        // Temp items always sort after cached ones, and names are compared only within the same
        // group.
        Collections.sort(mDataList, (o1, o2) -> {
            if (o1.isTemp() != o2.isTemp()) {
                return o1.isTemp() ? 1 : -1;
            }
            return StringUtils.compare(o1.getName(), o2.getName());
        });
    }

    /**
     * 选中某些项目
     *
     * @param position 数据位置
     */
    public void toggle(int position) {
        // The position goes through getItem, so it must index the list currently shown (the search
        // results while a keyword is set); the uid then keys the selection, so toggling twice
        // clears it.
        MemberItem item = getItem(position);
        if (mStateArray.indexOfKey(item.getUid()) >= 0) {
            mStateArray.delete(item.getUid());
        } else {
            mStateArray.put(item.getUid(), 1);
        }
    }

    /**
     * 获得选择数量
     *
     * @return int
     */
    public int getSelectedCount() {
        // Counts every selected uid, including members the current search hides.
        return mStateArray.size();
    }

    /**
     * 获取顶部临时信息列表
     *
     * @return List<Integer>
     */
    public List<Integer> getTempList() {
        return mTempList;
    }

    /**
     * 刷新临时数据列表
     *
     * @param groupId 群ID
     */
    public void refreshList(String groupId) {
        // Empties the temp list, retries each temp item against the cache and adds back only those
        // still missing.
        mTempList.clear();
        for (MemberItem item : mDataList) {
            if (item.isTemp() && !setUserItem(item, groupId)) {
                mTempList.add(item.getUid());
            }
        }
        // 排序数据集(让没有从缓存取出用户对象的排在后面)
        sortList();
    }

    /**
     * 更新临时数据
     *
     * @param groupId 群ID
     * @param uid     用户ID
     */
    public void refreshItem(String groupId, Integer uid) {
        for (MemberItem item : mDataList) {
            if (item.isTemp() && uid == item.getUid()) {
                setUserItem(item, groupId);
                // The Integer argument selects List.remove(Object), so the uid value is removed
                // rather than an index.
                mTempList.remove(uid);
                break;
            }
        }
        // 排序数据集(让没有从缓存取出用户对象的排在后面)
        sortList();
    }

    /**
     * 更新成员信息
     *
     * @param groupId 群ID
     * @param uid     用户ID
     */
    public void updateItem(String groupId, int uid) {
        for (MemberItem item : mDataList) {
            // Applies to cached and temp members alike, picking up a changed remark, alias or
            // avatar before re-sorting.
            if (uid == item.getUid()) {
                setUserItem(item, groupId);
                break;
            }
        }
        // 排序数据集(让没有从缓存取出用户对象的排在后面)
        sortList();
    }

    /**
     * 解析名字 并赋值给对应的对象
     *
     * @param item    成员对象
     * @param groupId 群ID
     * @return boolean true=本地缓存有数据, false=本地缓存无数据
     */
    private boolean setUserItem(MemberItem item, String groupId) {
        UserObject user = Cache.getUserRepository().get(item.getUid());
        if (user != null) {
            item.setName(getAlias(user, groupId));
            item.setAvatar(user.getAvatarUrl());
            String letter = PinyinUtils.getFirstLetter(item.getName());
            // A name that yields no first letter is filed under "#".
            item.setLetter(StringUtils.isEmpty(letter) ? "#" : letter);
            item.setTemp(false);
            return true;
        }
        return false;
    }

    /**
     * 获取项目
     *
     * @param position 当前位置
     * @return MemberItem
     */
    private MemberItem getItem(int position) {
        if (mKeyword == null) {
            return mDataList.get(position);
        } else {
            return mSearchList.get(position);
        }
    }

    /**
     * 获取已选数据
     *
     * @return List<Integer>
     */
    public List<Integer> getSelectedList() {
        List<Integer> selectedList = new ArrayList<>();
        // SparseIntArray keeps its keys sorted, so the uids come back in ascending order, not in
        // the order they were selected.
        for (int i = 0, size = mStateArray.size(); i < size; i++) {
            int uid = mStateArray.keyAt(i);
            selectedList.add(uid);
        }
        return selectedList;
    }

    @Override
    public ChatGroupMemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_chat_remove_member_layout, parent, false);
        return new ChatGroupMemberViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChatGroupMemberViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    @Override
    public int getItemCount() {
        if (mKeyword == null) {
            return mDataList.size();
        } else {
            return mSearchList.size();
        }
    }

    public class ChatGroupMemberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView check_iv;
        private ImageView icon_iv;
        private TextView name_tv;


        ChatGroupMemberViewHolder(View itemView) {
            super(itemView);
            check_iv = itemView.findViewById(R.id.chat_remove_member_check_iv);
            icon_iv = itemView.findViewById(R.id.chat_remove_member_icon_iv);
            name_tv = itemView.findViewById(R.id.chat_remove_member_name_tv);
            check_iv.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        public void bind(MemberItem item) {
            // The check state is applied again on every bind because the holder may be reused for
            // a different member.
            setItemSelected(item);
            ImageLoader.loadNormal(mContext, item.getAvatar(), icon_iv);
            name_tv.setText(getLightText(item.getName()));
        }

        /**
         * 设置选中与未选中的状态
         */
        private void setItemSelected(MemberItem item) {
            // SparseIntArray.get returns 0 for an absent key, so any positive value means
            // selected.
            if (mStateArray.get(item.getUid()) > 0) {
                check_iv.setImageResource(R.drawable.item_checkbox_checked);
            } else {
                check_iv.setImageResource(R.drawable.item_checkbox_normal);
            }
        }

        /**
         * 获取高亮字符
         *
         * @param content 内容
         * @return CharSequence
         */
        private CharSequence getLightText(String content) {
            // Returns the plain text when not searching or when the name is null.
            if (mKeyword == null || mPattern == null || content == null) {
                return content;
            }

            Matcher matcher = mPattern.matcher(content);
            // Only the first match is colored, for example "Li" in "Lily Li".
            if (matcher.find()) {
                SpannableString sp = new SpannableString(content);
                sp.setSpan(new ForegroundColorSpan(mLightColor), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                return sp;
            }

            return content;
        }

        @Override
        public void onClick(View v) {
            // The check icon has its own listener, so its clicks arrive here with its id; any
            // other id means the row itself was tapped.
            if(v.getId() == R.id.chat_remove_member_check_iv) {
                if (mListener != null) {
                    mListener.onItemClick(getAdapterPosition());
                }
            } else {
                // Looks the member up through getItem, so the uid matches the row on screen
                // whether or not a search is active.
                MemberItem item = getItem(getAdapterPosition());
                // The cast requires mContext to be a BaseActivity.
                Navigation.startHomePageActivity((BaseActivity) mContext, RequestCode.HOME_PAGE, item.getUid());
            }
        }
    }

}
