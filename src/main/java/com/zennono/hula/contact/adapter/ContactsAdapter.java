/*
 * Builds one sorted contacts list out of a header row, letter group rows and contact rows, all
 * kept as ViewData in the inherited mDataList and told apart by type 0, 1 or 2. initData loads
 * pending applies from ApplyDBManager and friend uids from FriendDBManager, then fills each
 * contact from the user cache. A contact not yet cached stays a temp row and its uid goes into
 * mTempList. refreshList, refreshContact, addContact, updateContact and removeContact patch rows
 * in place, keep the per-letter counts in mGroup in step with the group rows, and finish by
 * re-sorting the whole list. The apply methods only change mApplyList and flag the header row as
 * changed.
 */
package com.zennono.hula.contact.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennono.hula.contact.R;
import com.zennono.hula.contact.data.ApplyItem;
import com.zennono.hula.contact.data.ContactItem;
import com.zennono.hula.contact.data.HeaderItem;
import com.zennono.hula.contact.holder.ContactViewHolder;
import com.zennono.hula.contact.holder.GroupViewHolder;
import com.zennono.hula.contact.holder.HeaderViewHolder;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.db.mgt.ApplyDBManager;
import com.zennono.hula.core.db.mgt.FriendDBManager;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.ui.base.BaseViewAdapter;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.core.utils.PinyinUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 通讯录列表的适配器。
 * 视图类型：0 为头部项，1 为组项，2 为联系人项。
 */
public class ContactsAdapter extends BaseViewAdapter<BaseViewHolder<ViewData>> {

    /**
     * Uids still waiting for data: new-apply uids from the header plus contacts missing from the
     * cache. refreshList clears it and refills it with only the contacts that are still missing.
     */
    private List<Integer> mTempList = new ArrayList<>();
    /**
     * Pending applies shown in the header; addApply skips a uid that is already present.
     */
    private List<ApplyItem> mApplyList = new ArrayList<>();
    /**
     * Number of resolved contact rows for each first letter; a letter has a group row while its
     * key is in this map.
     */
    private Map<String, Integer> mGroup = new HashMap<>();
    /**
     * Set once refreshList finds no uncached contact left; refreshList then does nothing until
     * initData resets it.
     */
    private boolean mComplete;

    public static final int ON_CONTACT_ITEM_CLICK = 1;
    public static final int ON_NEW_FRIENDS_CLICK = 2;
    public static final int ON_CHAT_GROUP_CLICK = 3;
    public static final int ON_FOLLOWING_ITEM_CLICK = 4;
    public static final int ON_FOLLOWS_ITEM_CLICK = 5;
    public static final int ON_NEARBY_ITEM_CLICK = 6;

    public ContactsAdapter(Context context, SimpleViewListener listener) {
        super(context, listener);
    }

    /**
     * 在列表中添加头部项。
     */
    private void addHeaderItem() {
        HeaderItem item = new HeaderItem();
        item.setChanged(true);
        // Each new-apply uid becomes an ApplyItem with whatever avatar the cache holds now;
        // avatars missing here can be filled later by updateApply.
        List<Integer> list = ApplyDBManager.getInstance().getNewList(AppData.getUid());
        for (Integer uid : list) {
            addApplyItem(uid);
        }
        item.setApplyList(mApplyList);
        // Inserted at index 0, and sortList also keeps type 0 first, so the header stays on top
        // after every later sort.
        mDataList.add(0, new ViewData<>(item, 0, null));
        // 记录新申请的 uid。
        mTempList.addAll(list);
    }

    private void addApplyItem(int uid) {
        ApplyItem item = new ApplyItem();
        UserObject user = Cache.getUserRepository().get(uid);
        item.setFid(uid);
        // The avatar stays null while the user is not cached.
        item.setAvatar(user == null ? null : user.getAvatarUrl());
        mApplyList.add(item);
    }

    public void addApply(int uid) {
        if (!containsApply(uid)) {
            addApplyItem(uid);
        }
        // The header is flagged even when the uid was already present and nothing was added.
        setHeaderChanged();
    }

    /**
     * 清空申请列表。
     */
    public void clearApply() {
        mApplyList.clear();
        setHeaderChanged();
    }

    /**
     * 更新头像信息（来自缓存）。
     */
    public void updateApply() {
        for (ApplyItem item : mApplyList) {
            // Only items with an empty avatar are looked up again; items that already have one
            // keep it.
            if (StringUtils.isEmpty(item.getAvatar())) {
                UserObject user = Cache.getUserRepository().get(item.getFid());
                if (user != null) {
                    item.setAvatar(user.getAvatarUrl());
                }
            }
        }
        setHeaderChanged();
    }

    public void updateApply(int uid) {
        // Unlike updateApply(), this overwrites the matching item's avatar even if one is set, and
        // leaves it as is when the user is still not cached.
        for (ApplyItem item : mApplyList) {
            if (uid == item.getFid()) {
                UserObject user = Cache.getUserRepository().get(uid);
                if (user != null) {
                    item.setAvatar(user.getAvatarUrl());
                }
            }
        }
        setHeaderChanged();
    }


    private boolean containsApply(int uid) {
        for (ApplyItem item : mApplyList) {
            if (item.getFid() == uid) {
                return true;
            }
        }
        return false;
    }

    private void setHeaderChanged() {
        // Flags every type 0 row; initData inserts exactly one.
        for (ViewData vd : mDataList) {
            if (vd.getType() == 0) {
                ((HeaderItem) vd.getData()).setChanged(true);
            }
        }
    }

    /**
     * 对列表进行排序，先排序组，后排序项。
     */
    private void sortList() {
        // Resulting order is the header, then each group row followed by its contacts sorted by
        // name. Example: rows [Bob in B, group A, header, group B, Ann in A] come out as header,
        // group A, Ann, group B, Bob, because a group row's group id is its own letter and its
        // type 1 sorts before a contact's type 2.
        Collections.sort(mDataList, (d1, d2) -> {
            // 头部项按类型置于最前
            if (d1.getType() == 0
                    || d2.getType() == 0) {
                // When either row is the header, comparing types puts type 0 ahead of everything
                // else.
                return Integer.compare(d1.getType(), d2.getType());
            }
            // 再排序组（组名为 # 的置于末尾）
            if (d1.getGroupId() == null || d2.getGroupId() == null) {
                return StringUtils.compareNull(d1.getGroupId(), d2.getGroupId());
            }
            if (!d2.getGroupId().equals(d1.getGroupId())) {
                return StringUtils.compareValue(d1.getGroupId(), d2.getGroupId(), "#");
            }
            // 同组内先按类型，再按名字排序
            if (d1.getType() != d2.getType()) {
                return Integer.compare(d1.getType(), d2.getType());
            }
            // Reached only when both rows share a group id and a type; getGroupItem creates at
            // most one group row per letter, so both rows are contacts here.
            ContactItem item1 = (ContactItem) d1.getData();
            ContactItem item2 = (ContactItem) d2.getData();
            return StringUtils.compare(item1.getName(), item2.getName());
        });
    }

    private boolean containsContact(int uid) {
        // Linear scan over contact rows; addContact uses it to avoid a second row for the same
        // uid.
        for (ViewData d : mDataList) {
            if (d.getType() == 2) {
                ContactItem item = (ContactItem) d.getData();
                if (item.getUserId() == uid) {
                    return true;
                }
            }
        }
        return false;
    }

    public List<Integer> getTempList() {
        // Returns the live field itself, so callers see later changes to it.
        return mTempList;
    }

    public void initData() {
        // Every state field is cleared before the header and contacts are added again, so a full
        // rebuild can be repeated safely.
        mComplete = false;
        mGroup.clear();
        mTempList.clear();
        mDataList.clear();
        mApplyList.clear();
        // 初始化头部数据。
        addHeaderItem();
        // 根据 uid 从缓存中获取对应用户的数据。
        List<Integer> uidList = FriendDBManager.getInstance().getFriendList(AppData.getUid());
        for (Integer uid : uidList) {
            ContactItem item = new ContactItem(uid);
            // 当缓存不存在时，会放入 TempList。
            if (setContactItem(item, true)) {
                // 缓存存在时，处理该组。
                ViewData gItem = getGroupItem(item.getLetter());
                if (gItem != null) {
                    mDataList.add(gItem);
                }
            }
            // The row's group id is the contact's letter: the pinyin initial or "#" for a cached
            // user, and whatever ContactItem already holds for an uncached one.
            mDataList.add(new ViewData<>(item, 2, item.getLetter()));
        }
        // 对组进行排序。
        sortList();
    }

    /**
     * 设置联系人。
     *
     * @param item 联系人。
     * @param add  缓存中没有该用户时，是否加入临时列表。
     */
    private boolean setContactItem(ContactItem item, boolean add) {
        // Returns true after filling the avatar, display name and letter, where an empty pinyin
        // initial becomes "#". Otherwise it marks the item temp and returns false, adding the uid
        // to mTempList only when add is true.
        UserObject user = Cache.getUserRepository().get(item.getUserId());
        if (user != null) {
            // 存在时，更新联系人的头像与名字
            item.setAvatar(user.getAvatarUrl());
            item.setName(Users.getName(user));
            String letter = PinyinUtils.getFirstLetter(item.getName());
            item.setLetter(StringUtils.isEmpty(letter) ? "#" : letter);
            item.setTemp(false);
            return true;
        } else {
            // 不存在时，添加到临时列表中
            if (add) {
                mTempList.add(item.getUserId());
            }
            item.setTemp(true);
            return false;
        }
    }

    // 组名首次出现时返回新的组项，否则计数加一并返回 null。
    private ViewData getGroupItem(String letter) {
        // Example: the first call with "A" stores count 1 and returns a new row whose data and
        // group id are both "A" with type 1; a second call with "A" stores 2 and returns null.
        ViewData item = null;
        if (!mGroup.containsKey(letter)) {
            mGroup.put(letter, 1);
            item = new ViewData<>(letter, 1, letter);
        } else {
            mGroup.put(letter, mGroup.get(letter) + 1);
        }
        return item;
    }

    /**
     * 刷新列表信息。
     */
    public void refreshList() {
        // Only temp contacts are retried. Each one that resolves gets its group id updated and is
        // counted, and group rows for letters seen for the first time are collected in addList.
        if (!mComplete) {
            // 临时列表重置为空。
            mTempList.clear();
            // 遍历全部的联系人，完善用户信息。
            List<ViewData> addList = new ArrayList<>();
            for (ViewData d : mDataList) {
                if (d.getType() == 2) {
                    ContactItem item = (ContactItem) d.getData();
                    if (item.isTemp()) {
                        // 更新联系人信息，缓存仍不存在时重新加入临时列表。
                        if (setContactItem(item, true)) {
                            d.setGroupId(item.getLetter());
                            // 获取新的组名。
                            ViewData groupItem = getGroupItem(item.getLetter());
                            if (groupItem != null) {
                                // Collected rather than added at once, because mDataList is being
                                // walked by a for-each loop and adding to it here would make the
                                // iterator throw ConcurrentModificationException.
                                addList.add(groupItem);
                            }
                        }
                    }
                }
            }
            // 添加新出现的组项。
            if (!addList.isEmpty()) {
                mDataList.addAll(addList);
            }
            // 临时列表为空时表示全部用户已更新。
            mComplete = mTempList.size() == 0;
            sortList();
        }
    }

    /**
     * 更新指定用户。
     *
     * @param uid 指定用户的 uid 。
     */
    public void refreshContact(int uid) {
        // Only a temp contact with this uid is re-resolved; an already resolved one is left
        // untouched. If the user is still uncached, the uid goes back into mTempList.
        ViewData data = null;
        for (ViewData d : mDataList) {
            if (d.getType() == 2) {
                ContactItem item = (ContactItem) d.getData();
                if (item.isTemp() && item.getUserId() == uid) {
                    if (setContactItem(item, true)) {
                        d.setGroupId(item.getLetter());
                        data = getGroupItem(item.getLetter());
                    }
                    // Stops at the first matching row.
                    break;
                }
            }
        }
        // Added after the loop for the same reason as in refreshList; null means no new letter
        // group. The list is re-sorted even when nothing changed.
        if (data != null) {
            mDataList.add(data);
        }
        sortList();
    }

    /**
     * 添加新的联系人。
     */
    public void addContact(int uid) {
        // A uid that already has a contact row is ignored.
        if (!containsContact(uid)) {
            ContactItem contact = new ContactItem(uid);
            // add is false, so an uncached new contact is not put in mTempList; the cache is asked
            // to update that user instead.
            if (!setContactItem(contact, false)) {
                // 更新该用户的缓存信息
                Cache.getUserRepository().update(uid);
            }
            mDataList.add(new ViewData<>(contact, 2, contact.getLetter()));
            // 处理组（可能多出对应组名头部组）
            ViewData data = contact.isTemp() ? null : getGroupItem(contact.getLetter());
            if (data != null) {
                mDataList.add(data);
            }
            sortList();
        }
    }

    /**
     * 删除联系人。
     */
    public void removeContact(int uid) {
        // Removes only the first contact row with this uid. letter stays null when none is found,
        // and updateGroup then does nothing.
        String letter = null;
        Iterator<ViewData> iterator = mDataList.iterator();
        while (iterator.hasNext()) {
            ViewData data = iterator.next();
            if (data != null && data.getType() == 2) {
                ContactItem item = (ContactItem) data.getData();
                if (item != null && item.getUserId() == uid) {
                    letter = item.getLetter();
                    iterator.remove();
                    break;
                }
            }
        }
        // 处理组（可能需要删除组名头部）
        updateGroup(letter);
        sortList();
    }

    /**
     * 更新组数据。
     *
     * @param letter 用户名的首字母。
     */
    private void updateGroup(String letter) {
        // Example: a count of 3 for "B" becomes 2, while a count of 1 drops the key and removes
        // the group row found by getGroupPosition.
        if (letter != null && mGroup.containsKey(letter)) {
            int num = mGroup.get(letter);
            if (num <= 1) {
                // 移除组与对应的组头部项。
                mGroup.remove(letter);
                mDataList.remove(getGroupPosition(letter));
            } else {
                mGroup.put(letter, num - 1);
            }
        }
    }

    /**
     * 更新联系人信息。
     */
    public void updateContact(int uid) {
        // The old group's count is dropped before re-resolving, because a changed name can change
        // the initial letter; the contact is then counted under its new letter and gets a group
        // row if that letter has none.
        ViewData data = null;
        for (ViewData d : mDataList) {
            if (d.getType() == 2) {
                ContactItem item = (ContactItem) d.getData();
                if (item.getUserId() == uid) {
                    // 原组不是临时组
                    if (!item.isTemp()) {
                        // 处理原组（可能需要删除组名头部）
                        updateGroup(item.getLetter());
                    }
                    // add is false, so a user missing from the cache here is not queued in
                    // mTempList.
                    if (setContactItem(item, false)) {
                        d.setGroupId(item.getLetter());
                        // 获取新组
                        data = getGroupItem(item.getLetter());
                    }
                    break;
                }
            }
        }
        if (data != null) {
            mDataList.add(data);
        }
        sortList();
    }

    /**
     * Returns the index of the type 1 row whose group id equals letter, or -1 when there is none.
     */
    public int getGroupPosition(String letter) {
        int size = mDataList.size();
        for (int i = 0; i < size; i++) {
            ViewData data = mDataList.get(i);
            if (data.getType() == 1
                    && data.getGroupId() != null && data.getGroupId().equals(letter)) {
                return i;
            }
        }
        return -1;
    }

    public ContactItem getContactItem(int position) {
        ViewData viewData = getViewDataItem(position);
        // Returns null for header and group rows.
        if (viewData.getType() == 2) {
            return (ContactItem) viewData.getData();
        }
        return null;
    }

    private ViewData getViewDataItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        return getViewDataItem(position).getType();
    }

    @Override
    @NonNull
    public BaseViewHolder<ViewData> onCreateViewHolder(
            ViewGroup parent, int viewType) {
        View view;
        BaseViewHolder<ViewData> holder = null;
        // View types match the ViewData types: 0 header, 1 group, 2 contact, each with its own
        // layout and a holder that shares mListener.
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(mContext).inflate(
                        R.layout.item_contact_header_layout, parent, false
                );
                holder = new HeaderViewHolder(view, mListener);
                break;
            case 1:
                view = LayoutInflater.from(mContext).inflate(
                        R.layout.item_common_group_layout, parent, false
                );
                holder = new GroupViewHolder(view, mListener);
                break;
            case 2:
                view = LayoutInflater.from(mContext).inflate(
                        R.layout.item_contact_layout, parent, false);
                holder = new ContactViewHolder(view, mListener);
                break;
            default:
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder<ViewData> holder, int position) {
        holder.bind(getItem(position), position);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

}
