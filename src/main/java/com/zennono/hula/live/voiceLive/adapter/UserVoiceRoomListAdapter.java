/*
 * Builds a sectioned list of voice rooms in up to three groups keyed "group_1" (owned), "group_2"
 * (joined) and "group_3" (followed). Every entry is a ViewData whose view type picks the row: 0 is
 * an empty-state add row, 1 a group header, 2 a room. The owned group's header is inserted at
 * index 0. Headers and rooms for the other groups go through addItem without an index, so the
 * order of the add calls sets the order of the groups. Clicks are reported through onViewAction: 1
 * from the add row, 2 from a room row.
 */
package com.zennono.hula.live.voiceLive.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.cache.RoomObject;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.ui.base.BaseViewAdapter;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.live.R;
import com.zennono.hula.live.voiceLive.tools.VoiceRoomViews;

import java.util.List;

public class UserVoiceRoomListAdapter extends BaseViewAdapter<BaseViewHolder<ViewData>> {

    public UserVoiceRoomListAdapter(Context context, SimpleViewListener listener) {
        super(context, listener);
    }

    /**
     * A null or empty list adds one type-0 add row under the header instead of rooms. The contains
     * check stops a second call from adding a second header, but rooms from every call are added.
     */
    public void addOwnerRoomList(List<RoomObject> roomList) {
        if (!contains("group_1", 1)) {
            addItem(0, new ViewData(ViewData.holder(), 1, "group_1"));
        }
        if (roomList != null && !roomList.isEmpty()) {
            for (RoomObject room : roomList) {
                addItem(new ViewData(room, 2, "group_1"));
            }
        } else {
            addItem(new ViewData(ViewData.holder(), 0, "group_1"));
        }
    }

    /**
     * Rooms owned by the signed-in user are skipped because they belong to the owned group. The
     * header is added lazily, only when the first room passes the filter. For example, two rooms
     * both owned by the user add nothing at all, not even a header.
     */
    public void addJoinedRoomList(List<RoomObject> roomList) {
        if (roomList != null && !roomList.isEmpty()) {
            boolean gotGroup = contains("group_2", 1);
            for (RoomObject room : roomList) {
                if (room.getOwner() != AppData.getUid()) {
                    if (!gotGroup) {
                        addItem(new ViewData(ViewData.holder(), 1, "group_2"));
                        gotGroup = true;
                    }
                    addItem(new ViewData(room, 2, "group_2"));
                }
            }
        }
    }

    /**
     * Unlike the joined group, there is no owner filter here, and the header is added for any
     * non-empty list.
     */
    public void addFollowedRoomList(List<RoomObject> roomList) {
        if (roomList != null && !roomList.isEmpty()) {
            boolean gotGroup = contains("group_3", 1);
            if (!gotGroup) {
                addItem(new ViewData(ViewData.holder(), 1, "group_3"));
            }
            for (RoomObject room : roomList) {
                addItem(new ViewData(room, 2, "group_3"));
            }
        }
    }

    @NonNull
    @Override
    public BaseViewHolder<ViewData> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // View types 0 and 1 get dedicated rows; any other value, including 2, falls through to
        // the room row.
        switch (viewType) {
            case 0:
                View addLayout = inflater.inflate(R.layout.item_voice_room_add_layout, parent, false);
                holder = new VoiceRoomAddViewHolder(addLayout, mListener);
                break;
            case 1:
                View groupLayout = inflater.inflate(R.layout.item_voice_room_group_layout, parent, false);
                holder = new VoiceRoomGroupViewHolder(groupLayout, mListener);
                break;
            default:
                View itemLayout = inflater.inflate(R.layout.item_voice_room_item_layout, parent, false);
                holder = new VoiceRoomItemViewHolder(itemLayout, mListener);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder<ViewData> holder, int position) {
        holder.bind(getItem(position), position);
    }

    /**
     * Row shown when the user owns no rooms; it has nothing to bind, and a click reports action 1.
     */
    public class VoiceRoomAddViewHolder extends BaseViewHolder<ViewData> implements View.OnClickListener {

        VoiceRoomAddViewHolder(View v, SimpleViewListener listener) {
            super(v, listener);
            v.setOnClickListener(this);
        }

        @Override
        public void bind(ViewData item, int position) {

        }

        @Override
        public void onClick(View v) {
            onViewAction(1);
        }
    }

    public class VoiceRoomGroupViewHolder extends BaseViewHolder<ViewData> {
        private TextView mTextView;

        VoiceRoomGroupViewHolder(View v, SimpleViewListener listener) {
            super(v, listener);
            // The inflated header layout's root must itself be a TextView, or this cast throws.
            this.mTextView = (TextView) v;
        }

        @Override
        public void bind(ViewData item, int position) {
            // A missing group id returns without touching the text.
            if (StringUtils.isEmpty(item.getGroupId())) {
                return;
            }
            switch (item.getGroupId()) {
                case "group_1":
                    mTextView.setText(R.string.voice_room_group_own);
                    break;
                case "group_2":
                    mTextView.setText(R.string.voice_room_group_join);
                    break;
                case "group_3":
                    mTextView.setText(R.string.voice_room_group_follow);
                    break;
                // Unknown group ids blank the header.
                default:
                    mTextView.setText("");
                    break;
            }
        }
    }

    public class VoiceRoomItemViewHolder extends BaseViewHolder<ViewData<RoomObject>> implements View.OnClickListener {
        private ImageView mIconView;
        private ImageView mLevelView;
        private TextView mTitleView;
        private ImageView mFlagView;
        private TextView mTagView;
        private TextView mDescView;
        private TextView mMemberView;

        VoiceRoomItemViewHolder(View v, SimpleViewListener listener) {
            super(v, listener);
            v.setOnClickListener(this);
            mIconView = (ImageView) v.findViewById(R.id.voice_room_item_icon_iv);
            mLevelView = (ImageView) v.findViewById(R.id.voice_room_item_level_iv);
            mTitleView = (TextView) v.findViewById(R.id.voice_room_item_title_tv);
            mFlagView = (ImageView) v.findViewById(R.id.voice_room_item_flag_tv);
            mTagView = (TextView) v.findViewById(R.id.voice_room_item_tag_tv);
            mDescView = (TextView) v.findViewById(R.id.voice_room_item_desc_tv);
            mMemberView = (TextView) v.findViewById(R.id.voice_room_item_member_tv);
            // The playing indicator's background must be an AnimationDrawable. It is started once
            // when the holder is created and keeps running across rebinds.
            View playingView = v.findViewById(R.id.voice_room_item_playing_view);
            AnimationDrawable drawable = (AnimationDrawable) playingView.getBackground();
            drawable.start();
        }

        @Override
        public void bind(ViewData<RoomObject> item, int position) {
            RoomObject room = item.getData();
            ImageLoader.loadLive(getContext(), room.getIcon(), "_256x256", mIconView);
            // The owner uid is passed along with the title so the helper can vary the title by
            // owner.
            VoiceRoomViews.setVoiceRoomTitle(mTitleView, room.getOwner(), room.getTitle());
            VoiceRoomViews.setVoiceRoomLevel(mLevelView, room.getDecorId());
            VoiceRoomViews.setVoiceRoomTag(mTagView, room.getTag());
            VoiceRoomViews.setVoiceRoomFlag(mFlagView, room.getCode());
            mDescView.setText(room.getContent());
            mMemberView.setText(String.valueOf(room.getPeople()));
        }

        @Override
        public void onClick(View v) {
            // Room rows report action 2; the listener resolves which room from the holder.
            onViewAction(2);
        }
    }

}
