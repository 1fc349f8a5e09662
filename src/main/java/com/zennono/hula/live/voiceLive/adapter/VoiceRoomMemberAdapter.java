/*
 * Shows room members and can open one action bar row, with kick, admin and member buttons,
 * directly below a member. mAction holds the bar's adapter position, or Integer.MAX_VALUE when the
 * bar is closed. getItemCount, getItemViewType and getItem all read mAction to map adapter
 * positions onto mDataList, and toggleAction moves it. Row and button taps reach the shared
 * SimpleViewListener as numeric codes through onViewAction. No method here notifies RecyclerView,
 * so the caller refreshes afterwards.
 */
package com.zennono.hula.live.voiceLive.adapter;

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
import com.zennono.hula.core.data.SearchResultData;
import com.zennono.hula.core.data.VoiceRoomMemberData;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.live.R;
import com.zennono.hula.live.voiceLive.tools.VoiceRoomViews;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VoiceRoomMemberAdapter extends RecyclerView.Adapter<BaseViewHolder<VoiceRoomMemberData>> {

    /**
     * Adapter position of the bar row, never a data index. Integer.MAX_VALUE means no bar; it is
     * larger than any position, so every position falls in the "before the bar" case.
     */
    private int mAction;
    /**
     * Owner uid of the room. It stays 0 until setOwner is called, and bind compares it with the
     * signed-in uid to decide who sees the arrow.
     */
    private int mOwner;

    private Context mContext;
    private SimpleViewListener mListener;
    private List<VoiceRoomMemberData> mDataList;

    public VoiceRoomMemberAdapter(Context context, SimpleViewListener listener) {
        mAction = Integer.MAX_VALUE;
        mContext = context;
        mListener = listener;
        mDataList = new ArrayList<>();
    }

    public void setOwner(int owner) {
        mOwner = owner;
    }

    /**
     * 清空列表
     */
    public void clearList() {
        // The bar is closed along with the data, so getItemCount never adds a row for a bar with
        // no member above it.
        mAction = Integer.MAX_VALUE;
        mDataList.clear();
    }

    /**
     * Rebuilds the list from search results and keeps only each uid, so role and time are whatever
     * VoiceRoomMemberData(uid) gives. Unlike updateList, it iterates list directly, so list must
     * not be null.
     */
    public void updateResults(List<SearchResultData> list) {
        clearList();

        for (SearchResultData data : list) {
            int uid = data.getUid();
            mDataList.add(new VoiceRoomMemberData(uid));
        }
    }

    public void updateList(List<VoiceRoomMemberData> list) {
        clearList();
        addList(list);
    }

    public void addList(List<VoiceRoomMemberData> list) {
        if (list != null && !list.isEmpty()) {
            mDataList.addAll(list);
        }
    }

    public int getDataList() {
        return mDataList.size();
    }

    /**
     * 切换操作Action
     * @param pos item pos
     */
    public void toggleAction(int pos) {
        // pos is the adapter position of the tapped member row. A tap on the row just above the
        // bar closes it. A row above the bar, or any row while the bar is closed, gets the bar at
        // pos + 1. For a row below the bar, the member's data index is pos - 1 once the old bar
        // goes, so the new bar sits at pos. For example, bar at 3 and a tap at 5 give mAction 5,
        // with that member now shown at 4.
        if (mAction == (pos + 1)) {
            mAction = Integer.MAX_VALUE;
        } else if (pos < mAction) {
            mAction = pos + 1;
        } else {
            mAction = pos;
        }
    }

    /**
     * uid 0 or below is ignored. Only the first match is removed. The bar is closed because
     * removing a row shifts every position after it.
     */
    public void removeMember(int uid) {
        if (uid > 0) {
            Iterator<VoiceRoomMemberData> iterator = mDataList.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getUid() == uid) {
                    mAction = Integer.MAX_VALUE;
                    iterator.remove();
                    break;
                }
            }
        }
    }

    public void updateMember(int uid, int role) {
        // Changes only the role of the first member with this uid, and only when both uid and role
        // are positive. An unknown uid is ignored.
        if (uid > 0 && role > 0) {
            for (VoiceRoomMemberData data : mDataList) {
                if (data.getUid() == uid) {
                    data.setRole(role);
                    break;
                }
            }
        }
    }

    public void updateMember(VoiceRoomMemberData memberData) {
        // Copies role and time into the first entry with the same uid rather than replacing the
        // entry. A member not already in the list is not added.
        if (memberData != null) {
            for (VoiceRoomMemberData data : mDataList) {
                if (data.getUid() == memberData.getUid()) {
                    data.setRole(memberData.getRole());
                    data.setTime(memberData.getTime());
                    break;
                }
            }
        }
    }

    @NonNull
    @Override
    public BaseViewHolder<VoiceRoomMemberData> onCreateViewHolder(@NonNull ViewGroup parent, int pos) {
        BaseViewHolder<VoiceRoomMemberData> holder;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View itemView;

        // The int parameter is the view type from getItemViewType, not a position: 0 is a member
        // row and 1 is the bar.
        if (pos == 0) {
            itemView = inflater.inflate(R.layout.item_voice_room_member_layout, parent, false);
            holder = new VoiceRoomMemberViewHolder(itemView, mListener);
        } else {
            itemView = inflater.inflate(R.layout.item_voice_room_member_bar_layout, parent, false);
            holder = new VoiceRoomMemberBarHolder(itemView, mListener);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder<VoiceRoomMemberData> holder, int position) {
        holder.bind(getItem(position), position);
    }

    @Override
    public int getItemViewType(int position) {
        return position == mAction ? 1 : 0;
    }

    public VoiceRoomMemberData getItem(int position) {
        // Positions below mAction map straight to mDataList; from mAction on, one is subtracted.
        // With the bar at 3, position 3 (the bar) returns index 2, the member above it, and
        // position 4 returns index 3.
        if (position < mAction) {
            return mDataList.get(position);
        } else {
            return mDataList.get(position - 1);
        }
    }

    @Override
    public int getItemCount() {
        return mAction == Integer.MAX_VALUE ? mDataList.size() : mDataList.size() + 1;
    }

    private class VoiceRoomMemberViewHolder extends BaseViewHolder<VoiceRoomMemberData> implements
            View.OnClickListener {

        private ImageView mAvatarView;
        private ImageView mMedalView;
        private ImageView mArrowView;
        private ImageView mRoleView;
        private TextView mNameView;
        private TextView mLevelView;
        private TextView mDescView;

        VoiceRoomMemberViewHolder(View itemView, SimpleViewListener listener) {
            super(itemView, listener);

            mAvatarView = itemView.findViewById(R.id.voice_room_member_avatar_iv);
            mMedalView = itemView.findViewById(R.id.voice_room_member_medal_view);
            mArrowView = itemView.findViewById(R.id.voice_room_member_arrow_iv);
            mRoleView = itemView.findViewById(R.id.voice_room_member_role_iv);
            mNameView = itemView.findViewById(R.id.voice_room_member_name_tv);
            mLevelView = itemView.findViewById(R.id.voice_room_member_level_tv);
            mDescView = itemView.findViewById(R.id.voice_room_member_desc_tv);

            itemView.setOnClickListener(this);
            mArrowView.setOnClickListener(this);
        }

        @Override
        public void bind(VoiceRoomMemberData data, int position) {
            int uid = AppData.getUid();

            // The arrow is shown only to the room owner, and never on the owner's own row.
            if (mOwner == uid && mOwner != data.getUid()) {
                mArrowView.setVisibility(View.VISIBLE);
            } else {
                mArrowView.setVisibility(View.GONE);
            }

            // Only the member directly above the bar (mAction - 1) gets rotation 0. Every other
            // row is flipped to 180, which means all rows while the bar is closed.
            if (isActionItem(position)) {
                mArrowView.setRotationX(0f);
            } else {
                mArrowView.setRotationX(180f);
            }

            VoiceRoomViews.setVoiceRoomUserRole(mRoleView, data.getRole());
            VoiceRoomViews.setVoiceRoomUserActiveTime(mDescView, data.getTime());

            UserObject user = Cache.getUserRepository().get(data.getUid());
            // For a user missing from the cache, the avatar, medal, name and level are reset so a
            // reused holder does not keep the previous user's values.
            if (user != null) {
                ImageLoader.loadNormal(mContext, user.getAvatarUrl(), mAvatarView);
                VoiceRoomViews.setVoiceRoomUserMedal(mMedalView, user.getVip());
                mNameView.setText(Users.getName(user));
                VoiceRoomViews.setVoiceRoomUserGender(mNameView, user.getSex(), 4);
                VoiceRoomViews.setVoiceRoomUserLevel(mLevelView, user.getLevel());
            } else {
                ImageLoader.loadDefaultAvatar(mContext, mAvatarView);
                mMedalView.setVisibility(View.GONE);
                mNameView.setText("");
                mLevelView.setText("");
            }
        }

        private boolean isActionItem(int position) {
            return position == mAction - 1;
        }

        @Override
        public void onClick(View v) {
            // Code 2 is a tap on the arrow; code 1 is any other tap on the row.
            if (v.getId() == R.id.voice_room_member_arrow_iv) {
                onViewAction(2);
            } else {
                onViewAction(1);
            }
        }
    }

    private class VoiceRoomMemberBarHolder extends BaseViewHolder<VoiceRoomMemberData> implements
            View.OnClickListener {

        private View mKickView;
        private View mAdminView;
        private View mMemberView;

        VoiceRoomMemberBarHolder(View itemView, SimpleViewListener listener) {
            super(itemView, listener);

            mKickView = itemView.findViewById(R.id.voice_room_member_kick_btn);
            mAdminView = itemView.findViewById(R.id.voice_room_member_admin_btn);
            mMemberView = itemView.findViewById(R.id.voice_room_member_member_btn);

            mKickView.setOnClickListener(this);
            mAdminView.setOnClickListener(this);
            mMemberView.setOnClickListener(this);
        }

        /**
         * The bar's buttons are fixed and need no data. getItem hands it the member above it.
         */
        @Override
        public void bind(VoiceRoomMemberData data, int position) {

        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Codes 3, 4 and 5 are kick, admin and member; any other id sends nothing.
            if (id == R.id.voice_room_member_kick_btn) {
                onViewAction(3);
            } else if (id == R.id.voice_room_member_admin_btn) {
                onViewAction(4);
            } else if (id == R.id.voice_room_member_member_btn) {
                onViewAction(5);
            }
        }
    }
}
