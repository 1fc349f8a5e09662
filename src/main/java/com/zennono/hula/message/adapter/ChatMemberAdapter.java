/*
 * Feeds an AdapterView a member list that ends with a plus entry and, for the group owner, a minus
 * entry; both buttons are encoded as negative mids. initData builds the list for a single chat
 * (the peer plus the button) or for a group (up to MAX_SIZE members from the database), and
 * sortList puts the owner first. getView draws the buttons from drawables and draws members from
 * the user cache, queuing a cache update and showing defaults on a miss. updateOwner drops the
 * minus entry and re-sorts for the new owner.
 */
package com.zennono.hula.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.db.mgt.FriendDBManager;
import com.zennono.hula.core.db.mgt.IMGroupDBManager;
import com.zennono.hula.core.db.mgt.IMMemberDBManager;
import com.zennono.hula.core.db.model.ChatMember;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.message.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 群聊成员列表适配器
 *
 * @filename ChatMemberAdapter
 */
public class ChatMemberAdapter extends BaseAdapter {

    /**
     * 群群成员列表中的加号
     */
    public static final int MEMBER_PLUS = -1;

    /**
     * 群群成员列表中的减号
     */
    public static final int MEMBER_MINUS = -2;

    /**
     * 最多群成员列表数量(去除添加/移除两个按钮)
     */
    public static final int MAX_SIZE = 50;

    private Context mContext;
    /**
     * Real members and the MEMBER_PLUS/MEMBER_MINUS entries share this list; only the negative
     * mids tell the buttons apart from users.
     */
    private List<ChatMember> mDataList;


    public ChatMemberAdapter(Context context) {
        mContext = context;
        mDataList = new ArrayList<>();
    }

    /**
     * 初始化数据
     *
     * @param chatId   聊天ID
     * @param chatType 1=单聊, 2=群聊
     */
    public void initData(String chatId, int chatType) {
        mDataList.clear();

        // 添加 加号按钮
        mDataList.add(new ChatMember(MEMBER_PLUS));

        switch (chatType) {
            case 1:
                // In a single chat the chat id is the peer's uid; a non-positive result adds no
                // member and leaves only the plus entry. This branch does not sort because [peer,
                // plus] is already in order.
                int uid = StringUtils.parseInt(chatId);
                if (uid > 0) {
                    mDataList.add(0, new ChatMember(uid));
                }
                break;
            case 2:
                // Members are inserted ahead of the plus entry, capped at MAX_SIZE rows.
                List<ChatMember> groupList = IMMemberDBManager.getInstance().getList(AppData.getUid().intValue(), chatId, MAX_SIZE);
                if (!groupList.isEmpty()) {
                    mDataList.addAll(0, groupList);
                }

                int owner = IMGroupDBManager.getInstance().getOwner(AppData.getUid(), chatId);
                // The size check counts the plus entry, so the minus entry needs at least two
                // members: the owner alone gives size 2 and no minus, the owner plus one member
                // gives 3.
                if (owner == AppData.getUid() && mDataList.size() > 2) {
                    // 添加 删除按钮
                    mDataList.add(new ChatMember(MEMBER_MINUS));
                }

                sortList(owner);
                break;
        }
    }

    /**
     * Removes only the first minus entry and adds none back, whoever the new owner is, then
     * re-sorts around that owner.
     */
    public void updateOwner(String chatId) {
        int owner = IMGroupDBManager.getInstance().getOwner(AppData.getUid(), chatId);
        // 删除"-"按钮
        Iterator<ChatMember> iterator = mDataList.iterator();
        while (iterator.hasNext()) {
            ChatMember member = iterator.next();
            if (member.getMid() == MEMBER_MINUS) {
                iterator.remove();
                break;
            }
        }
        // 重新根据新的群主展示群成员列表
        sortList(owner);
    }

    private void sortList(final int owner) {
        Collections.sort(mDataList, (o1, o2) -> {
            // Owner first, then mids in descending order, which also pushes the buttons to the end
            // because -1 > -2; for example, mids 7, 5 (owner), 3, -1, -2 sort to 5, 7, 3, -1, -2.
            if (o1.getMid() == owner) {
                return -1;
            } else if (o2.getMid() == owner) {
                return 1;
            }
            return Integer.compare(o2.getMid(), o1.getMid());
        });
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public ChatMember getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever the list is rebuilt or re-sorted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatMember member = getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_chat_group_member_layout, parent, false);
        }

        ImageView iconView = convertView.findViewById(R.id.chat_member_item_icon_iv);
        TextView nameView = convertView.findViewById(R.id.chat_member_item_name_tv);
        // Every branch sets the name view's visibility because convertView may be a recycled view
        // that a button entry left invisible.
        switch (member.getMid()) {
            case MEMBER_MINUS:
                nameView.setVisibility(View.INVISIBLE);
                ImageLoader.loadRes(mContext, R.drawable.common_circle_minus, iconView);
                break;
            case MEMBER_PLUS:
                nameView.setVisibility(View.INVISIBLE);
                ImageLoader.loadRes(mContext, R.drawable.common_circle_plus, iconView);
                break;
            default:
                UserObject object = Cache.getUserRepository().get(member.getMid());
                if (object == null) {
                    // 放入请求队列拿取用户头像和昵称
                    Cache.getUserRepository().update(member.getMid());
                    // 加载默认头像
                    ImageLoader.loadDefaultAvatar(mContext, iconView);
                    // 设置默认昵称
                    nameView.setText(R.string.default_nick_name);
                    nameView.setVisibility(View.VISIBLE);
                } else {
                    nameView.setVisibility(View.VISIBLE);
                    // The name is resolved on every bind, so a changed remark shows on the next
                    // redraw.
                    nameView.setText(getName(member, object));
                    ImageLoader.loadNormal(mContext, object.getAvatarUrl(), iconView);
                }
                break;
        }

        return convertView;
    }

    /**
     * 获取名字(按照好友备注->群内别名->用户昵称来)
     */
    private String getName(ChatMember member, UserObject object) {
        // Priority is friend remark, then the alias stored on the ChatMember row itself, then the
        // cached nickname; empty values fall through.
        String remark = FriendDBManager.getInstance().getRemark(AppData.getUid(), object.getUid());
        if (!StringUtils.isEmpty(remark)) {
            return remark;
        } else if (!StringUtils.isEmpty(member.getAlias())) {
            return member.getAlias();
        } else {
            return object.getNickName();
        }
    }

}
