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
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.message.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the group members that can be reminded, leaving out the current user.
 */
public class ChatGroupRemindAdapter extends RecyclerView.Adapter<ChatGroupRemindAdapter.ChatGroupRemindViewHolder> {

    private Context mContext;
    private SimpleOnItemClickListener mListener;

    private List<ChatMember> mDataList;

    public ChatGroupRemindAdapter(Context context, SimpleOnItemClickListener listener) {
        mContext = context;
        mListener = listener;
        mDataList = new ArrayList<>();
    }

    public void initData(String groupId) {
        mDataList.clear();
        List<ChatMember> memberList = IMMemberDBManager.getInstance().getMemberList(AppData.getUid(), groupId);
        for (ChatMember member : memberList) {
            // The current user is never listed, so adapter positions do not match the full member
            // list.
            if (member.getMid() != AppData.getUid()) {
                mDataList.add(member);
            }
        }
    }

    public List<ChatMember> getDataList() {
        return mDataList;
    }

    @NonNull
    @Override
    public ChatGroupRemindViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_remain_member_layout, parent, false);
        return new ChatGroupRemindViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ChatGroupRemindViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    public ChatMember getItem(int position) {
        return mDataList.get(position);
    }

    /**
     * Uses the friend remark, then the group alias, then the nickname; when the user is not
     * cached, only the group alias is used, and it may be empty.
     */
    public String getName(ChatMember member) {
        UserObject userObject = Cache.getUserRepository().get(member.getMid());
        if (userObject != null) {
            return getName(userObject, member);
        }
        return member.getAlias();
    }

    private String getName(UserObject userObject, ChatMember member) {
        String alias = FriendDBManager.getInstance().getRemark(AppData.getUid(), userObject.getUid());
        if (StringUtils.isEmpty(alias)) {
            alias = member.getAlias();
        }
        // An empty alias falls through to the nickname, so a blank remark never hides the name.
        return StringUtils.isEmpty(alias) ? userObject.getNickName() : alias;
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public class ChatGroupRemindViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView icon_iv;
        private TextView name_tv;

        ChatGroupRemindViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            icon_iv = itemView.findViewById(R.id.chat_group_remind_member_icon_iv);
            name_tv = itemView.findViewById(R.id.chat_group_remind_member_name_tv);
        }

        public void bind(ChatMember member) {
            UserObject userObject = Cache.getUserRepository().get(member.getMid());
            if (userObject != null) {
                ImageLoader.loadNormal(mContext, userObject.getAvatarUrl(), icon_iv);
                name_tv.setText(getName(userObject, member));
            } else {
                ImageLoader.loadDefaultAvatar(mContext, icon_iv);
                name_tv.setText(R.string.default_nick_name);
            }
        }

        @Override
        public void onClick(View v) {
            // The position is passed back to the listener, which looks up the member through
            // getItem.
            if (mListener != null) {
                mListener.onItemClick(getAdapterPosition());
            }
        }
    }
}
