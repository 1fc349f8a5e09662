/*
 * Lists the members of one conversation with avatar and display name, sorted by name with members
 * missing a cached profile at the end, and filters them by a case-insensitive name search.
 * initData builds mDataList from the member table, marks members absent from the user cache as
 * placeholders and records their uids in mTempList. refreshList, refreshItem and updateItem fill
 * entries in later and re-sort. search and clearSearch switch the rows between the full list and
 * mSearchList. The holder highlights the keyword in each name and opens a member's record screen
 * on a tap.
 */
package com.zennono.hula.message.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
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
 * 聊天成员适配器
 */
public class ChatRecordMemberAdapter extends RecyclerView.Adapter<ChatRecordMemberAdapter.ChatRecordMemberViewHolder> {

    /**
     * Used for inflation and avatar loading, and cast to BaseActivity for navigation.
     */
    private Context mContext;
    private List<MemberItem> mDataList;
    private List<MemberItem> mSearchList;
    /**
     * Uids of members still missing from the user cache. refreshList rebuilds it and refreshItem
     * removes from it.
     */
    private List<Integer> mTempList;

    /**
     * 搜索关键字
     */
    private String mKeyword;

    /**
     * 亮色
     */
    private int mLightColor;

    /**
     * 亮色正则匹配
     */
    private Pattern mPattern;

    /**
     * 交谈ID
     */
    private String mGroupId;

    public ChatRecordMemberAdapter(Context context) {
        mContext = context;
        mDataList = new ArrayList<>();
        mSearchList = new ArrayList<>();
        mTempList = new ArrayList<>();
        mLightColor = CompatUtils.getColor(context, R.color.colorLightText);
    }

    /**
     * 初始化列表
     */
    public void initData(String groupId) {
        // Kept for the click handler, which opens the record screen for this conversation.
        mGroupId = groupId;
        mDataList.clear();
        // The result is dereferenced directly, so a null list would throw.
        List<ChatMember> memberList = IMMemberDBManager.getInstance().getList(AppData.getUid(), groupId);
        if (!memberList.isEmpty()) {
            for (ChatMember member : memberList) {
                MemberItem item = new MemberItem();
                item.setUid(member.getMid());
                // 判断本地资料是否完整
                if (!setUserItem(item, groupId)) {
                    item.setTemp(true);
                    mTempList.add(member.getMid());
                }
                mDataList.add(item);
            }
            sortList();
        }
    }

    /**
     * 搜索列表
     */
    public boolean search(String keyword) {
        // Compiles the quoted keyword case-insensitively, so 'li' matches 'Lily' and 'LILY' alike,
        // and collects matching names into mSearchList. Returns true when at least one member
        // matched. Once mKeyword is set, even to an empty string, the rows come from mSearchList,
        // and only clearSearch's null restores the full list. keyword must not be null because
        // Pattern.quote dereferences it.
        mSearchList.clear();
        mKeyword = keyword;
        mPattern = Pattern.compile("(" + Pattern.quote(mKeyword) + ")", Pattern.CASE_INSENSITIVE);

        for (MemberItem item : mDataList) {
            if (StringUtils.matcher(mPattern, item.getName())) {
                mSearchList.add(item);
            }
        }
        return mSearchList.size() > 0;
    }

    /**
     * 清空搜索列表
     */
    public void clearSearch() {
        mSearchList.clear();
        mKeyword = null;
        mPattern = null;
    }

    /**
     * 获取显示名称
     */
    private String getAlias(UserObject object, String groupId) {
        // Name priority: the current user's friend remark, then the member's alias in this
        // conversation, then the nickname. An empty remark or alias counts as absent.
        String name = FriendDBManager.getInstance().getRemark(AppData.getUid(), object.getUid());
        if (!StringUtils.isEmpty(name)) {
            return name;
        }
        name = IMMemberDBManager.getInstance().getAlias(AppData.getUid(), groupId, object.getUid());
        if (!StringUtils.isEmpty(name)) {
            return name;
        }
        return object.getNickName();
    }

    private void sortList() {
        // Placeholders sort after every resolved member whatever their names, so [placeholder X,
        // resolved Y] becomes [Y, X]. Within each group, StringUtils.compare orders the names.
        Collections.sort(mDataList, (item1, item2) -> {
            // 资料不完整的成员排在后面
            if (item1.isTemp() != item2.isTemp()) {
                return item1.isTemp() ? 1 : -1;
            }
            return StringUtils.compare(item1.getName(), item2.getName());
        });
    }

    /**
     * The live list, so callers see changes made by refreshList and refreshItem.
     */
    public List<Integer> getTempList() {
        return mTempList;
    }

    /**
     * 刷新列表资料
     */
    public void refreshList(String groupId) {
        // Rebuilt from scratch. Only placeholders that still miss the cache are queued again, and
        // resolved ones have their flag cleared by setUserItem.
        mTempList.clear();
        for (MemberItem item : mDataList) {
            if (!item.isTemp()) {
                continue;
            }
            if (!setUserItem(item, groupId)) {
                mTempList.add(item.getUid());
            }
        }
        sortList();
    }

    /**
     * 刷新单个列表资料
     */
    public void refreshItem(String groupId, Integer uid) {
        // Only placeholders are considered, and the first whose uid matches is filled from the
        // cache.
        for (MemberItem item : mDataList) {
            if (!item.isTemp()) {
                continue;
            }
            if (uid == item.getUid()) {
                setUserItem(item, groupId);
                // uid is an Integer, so List.remove(Object) removes that value rather than the
                // element at that index.
                mTempList.remove(uid);
                break;
            }
        }
        sortList();
    }

    /**
     * 替换列表成员
     */
    public void updateItem(String groupId, int uid) {
        // Unlike refreshItem, this also updates members that are already resolved. On a cache miss
        // the item keeps its old values.
        for (MemberItem item : mDataList) {
            if (uid == item.getUid()) {
                setUserItem(item, groupId);
                break;
            }
        }
        sortList();
    }

    /**
     * 设置用户资料
     */
    private boolean setUserItem(MemberItem item, String groupId) {
        UserObject object = Cache.getUserRepository().get(item.getUid());
        if (object != null) {
            item.setName(getAlias(object, groupId));
            item.setAvatar(object.getAvatarUrl());

            // The index letter is PinyinUtils' first letter of the display name, or '#' when that
            // is empty. getPosition looks these letters up.
            String pinyinStr = PinyinUtils.getFirstLetter(item.getName());
            item.setLetter(StringUtils.isEmpty(pinyinStr) ? "#" : pinyinStr);
            item.setTemp(false);
            return true;
        }
        return false;
    }

    /**
     * 获取字符的开始位置
     */
    public int getPosition(String letter) {
        // Returns the first index in mDataList, not mSearchList, of a resolved member whose letter
        // equals the argument, or -1 when none has it.
        for (int i = 0, length = mDataList.size(); i < length; i++) {
            MemberItem model = mDataList.get(i);
            if (!model.isTemp() && model.getLetter() != null && model.getLetter().equals(letter)) {
                return i;
            }
        }
        return -1;
    }

    private MemberItem getItem(int position) {
        // A null keyword, not an empty one, selects the full list. getItemCount uses the same
        // test, so counts and positions agree.
        if (mKeyword == null) {
            return mDataList.get(position);
        }
        return mSearchList.get(position);
    }

    @NonNull
    @Override
    public ChatRecordMemberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_chat_record_member_layout, parent, false);
        return new ChatRecordMemberViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ChatRecordMemberViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    @Override
    public int getItemCount() {
        if (mKeyword == null) {
            return mDataList.size();
        }
        return mSearchList.size();
    }

    /**
     * 聊天成员视图
     */
    public class ChatRecordMemberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView member_icon_iv;
        private TextView member_name_tv;
        private MemberItem mItem;

        ChatRecordMemberViewHolder(View itemView) {
            super(itemView);

            member_icon_iv = itemView.findViewById(R.id.chat_record_member_icon_iv);
            member_name_tv = itemView.findViewById(R.id.chat_record_member_name_tv);
            itemView.setOnClickListener(this);
        }

        public void bind(MemberItem item) {
            mItem = item;
            ImageLoader.loadNormal(mContext, mItem.getAvatar(), member_icon_iv);
            member_name_tv.setText(getLightText(mItem.getName()));
        }

        private CharSequence getLightText(String messageText) {
            // Colours only the first case-insensitive match, so keyword 'li' in 'Lily' colours
            // index 0 to 2. With no search or no match, the plain name is returned.
            if (mKeyword != null && mPattern != null && messageText != null) {
                Matcher matcher = mPattern.matcher(messageText);
                if (matcher.find()) {
                    SpannableString ss = new SpannableString(messageText);
                    ss.setSpan(new ForegroundColorSpan(mLightColor), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    return ss;
                }
            }
            return messageText;
        }

        @Override
        public void onClick(View v) {
            // Opens the record screen for the member bound last, in this conversation, with
            // request code 109. mContext must be a BaseActivity or the cast throws.
            Navigation.startChatRecordMemberRecordActivity((BaseActivity) mContext, 109, mGroupId, mItem.getUid());
        }
    }
}
