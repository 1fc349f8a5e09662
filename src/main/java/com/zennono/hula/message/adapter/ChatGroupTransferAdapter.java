/*
 * Lists the other members of a group, leaving out the current user, for a RecyclerView, with a
 * literal, case-insensitive name search whose match is highlighted. initData reads member rows
 * from the member database, and setUserItem fills each name, avatar and index letter from the user
 * cache. Members missing from the cache are flagged temp, collected in mTempList and sorted to the
 * end. refreshList, refreshItem and updateItem run setUserItem again once the cache has more data,
 * then re-sort. While mKeyword is non-null, getItem and getItemCount read mSearchList instead of
 * mDataList, so search and clearSearch change what every position refers to.
 */
package com.zennono.hula.message.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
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
 * @filename: ChatGroupTransferAdapter
 */
public class ChatGroupTransferAdapter extends RecyclerView.Adapter<ChatGroupTransferAdapter.ChatGroupTransferViewHolder> {

    private Context mContext;
    private List<MemberItem> mDataList;
    /**
     * Subset of mDataList that matches the last keyword; it holds the same MemberItem instances,
     * so updates made through setUserItem show in both lists.
     */
    private List<MemberItem> mSearchList;
    /**
     * Uids of members not yet found in the user cache; getTempList returns this same list, not a
     * copy.
     */
    private List<Integer> mTempList;
    private SimpleOnItemClickListener mListener;
    /**
     * Non-null only between search and clearSearch; this is the flag that makes getItem and
     * getItemCount use mSearchList.
     */
    private String mKeyword;
    private Pattern mPattern;
    /**
     * Highlight color for the matched part of a name, resolved once here.
     */
    private int mLightColor;

    public ChatGroupTransferAdapter(Context context, SimpleOnItemClickListener listener) {
        mContext = context;
        mListener = listener;
        mSearchList = new ArrayList<>();
        mDataList = new ArrayList<>();
        mTempList = new ArrayList<>();
        mLightColor = CompatUtils.getColor(context, R.color.colorLightText);
    }

    /**
     * 初始化数据
     *
     * @param groupId 群聊标识
     */
    public void initData(String groupId) {
        // Rebuilds the list from scratch; the current user's own row is skipped below, so they
        // never appear in this list.
        mDataList.clear();
        List<ChatMember> memberList = IMMemberDBManager.getInstance().getMemberList(AppData.getUid(), groupId);
        if (!memberList.isEmpty()) {
            for (ChatMember dbItem : memberList) {
                if (dbItem.getMid() == AppData.getUid()) {
                    continue;
                }

                MemberItem item = new MemberItem();
                item.setUid(dbItem.getMid());
                // On a cache miss the name, avatar and letter stay unset; the item is kept but
                // marked temp, so it sorts last and can be filled later by refreshList or
                // refreshItem.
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
    public boolean  search(String keyword) {
        mSearchList.clear();
        mKeyword = keyword;
        // Pattern.quote makes the keyword literal, so input such as "a.b" matches only that exact
        // text; getLightText reuses the same pattern to color the match.
        mPattern = Pattern.compile("(" + Pattern.quote(mKeyword) + ")", Pattern.CASE_INSENSITIVE);

        for (MemberItem item : mDataList) {
            if (StringUtils.matcher(mPattern, item.getName())) {
                mSearchList.add(item);
            }
        }

        // True when at least one member matched; getItemCount then reports the filtered size.
        return mSearchList.size() > 0;
    }

    /**
     * 清空搜索条件
     */
    public void clearSearch() {
        // Setting mKeyword back to null makes getItem and getItemCount use the full list again.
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
        // Name priority is friend remark, then the member's alias in this group, then the cached
        // nickname; an empty value at any step falls through to the next.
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
        // Cached members come before temp ones whatever their names; for example, temp "A" follows
        // cached "B". Names are compared only within the same group.
        Collections.sort(mDataList, (o1, o2) -> {
            if (o1.isTemp() != o2.isTemp()) {
                return o1.isTemp() ? 1 : -1;
            }
            return StringUtils.compare(o1.getName(), o2.getName());
        });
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
        // Starts from an empty temp list and adds back only the members that are still missing
        // from the cache after each is retried.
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
            // Only an item that is still temp is filled here; a member already resolved is left to
            // updateItem.
            if (item.isTemp() && uid == item.getUid()) {
                setUserItem(item, groupId);
                // Passing the Integer picks List.remove(Object), so the uid value itself is
                // removed and not the element at that index.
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
     * @param uid 用户ID
     */
    public void updateItem(String groupId, int uid) {
        // Re-reads any member, temp or not, so a changed remark, alias or avatar is applied; the
        // list is re-sorted because the new name may change its place.
        for (MemberItem item : mDataList) {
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
            // The index letter comes from the display name; when PinyinUtils yields nothing, the
            // item is filed under "#".
            String letter = PinyinUtils.getFirstLetter(item.getName());
            item.setLetter(StringUtils.isEmpty(letter) ? "#" : letter);
            item.setTemp(false);
            return true;
        }
        return false;
    }

    /**
     * 获取首字母在数据集第一个所在位置
     *
     * @param letter 字母
     * @return int
     */
    public int getPosition(String letter) {
        // Scans the full list, not the search results, and skips temp items because they have no
        // letter; returns the first index whose letter equals the argument, or -1.
        for (int i = 0, size = mDataList.size(); i < size; i++) {
            MemberItem item = mDataList.get(i);
            if (!item.isTemp() && item.getLetter() != null && item.getLetter().equals(letter)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 获取项目
     *
     * @param position 当前位置
     * @return MemberItem
     */
    public MemberItem getItem(int position) {
        // While a keyword is set, positions index mSearchList, so the same position can give a
        // different item before and after a search.
        if (mKeyword == null) {
            return mDataList.get(position);
        } else {
            return mSearchList.get(position);
        }
    }

    @Override
    @NonNull
    public ChatGroupTransferViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_chat_transfer_member_layout, parent, false);
        return new ChatGroupTransferViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ChatGroupTransferViewHolder holder, int position) {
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

    public class ChatGroupTransferViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView icon_iv;
        private TextView name_tv;

        ChatGroupTransferViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            icon_iv = itemView.findViewById(R.id.chat_group_transfer_member_icon_iv);
            name_tv = itemView.findViewById(R.id.chat_group_transfer_member_name_tv);
        }

        public void bind(MemberItem item) {
            ImageLoader.loadNormal(mContext, item.getAvatar(), icon_iv);
            // Highlighting is computed at bind time, so rows show a new or cleared keyword only
            // after they are bound again.
            name_tv.setText(getLightText(item.getName()));
        }

        /**
         * 获取高亮字符
         *
         * @param content 内容
         * @return CharSequence
         */
        private CharSequence getLightText(String content) {
            // Returns the plain text when no search is active or when the name is null.
            if (mKeyword == null || mPattern == null || content == null) {
                return content;
            }

            Matcher matcher = mPattern.matcher(content);
            // Only the first match is colored; for example, the keyword "an" in "Anna Lange"
            // colors just the leading "An".
            if (matcher.find()) {
                SpannableString sp = new SpannableString(content);
                sp.setSpan(new ForegroundColorSpan(mLightColor), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                return sp;
            }

            return content;
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // Reports the adapter position, which indexes the search results while searching;
                // getItem maps it back with the same rule.
                mListener.onItemClick(getAdapterPosition());
            }
        }

    }


}
