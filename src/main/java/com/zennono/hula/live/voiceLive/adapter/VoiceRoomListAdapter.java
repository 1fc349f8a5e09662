/*
 * Shows the voice room list as a fixed header row at position 0 followed by one card per room.
 * updateList resets the data to a blank RoomObject placeholder plus the given rooms, and addList
 * appends further rooms. getItemViewType picks the header layout for position 0 only, whatever
 * object sits there. Both row types pass the tapped adapter position to one listener. Position 0
 * therefore means the header, and any other position indexes the rooms directly through getItem.
 */
package com.zennono.hula.live.voiceLive.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.cache.RoomObject;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.live.R;
import com.zennono.hula.live.voiceLive.tools.VoiceRoomViews;

import java.util.ArrayList;
import java.util.List;

public class VoiceRoomListAdapter extends RecyclerView.Adapter<BaseViewHolder<RoomObject>> {

    private Context mContext;
    /**
     * Once updateList has run, index 0 holds the header placeholder and the room entries follow
     * it.
     */
    private List<RoomObject> mDataList;
    private SimpleOnItemClickListener mListener;

    public VoiceRoomListAdapter(Context context, SimpleOnItemClickListener listener) {
        mContext = context;
        mListener = listener;
        mDataList = new ArrayList<>();
    }

    /**
     * Call this before addList, because it is the only place the placeholder is added. If rooms
     * were added first, a real room would sit at position 0, where it is shown as the header and
     * never bound. A null or empty list leaves only the header.
     */
    public void updateList(List<RoomObject> list) {
        mDataList.clear();
        mDataList.add(new RoomObject());
        addList(list);
    }

    /**
     * Appends without adding a header, so later pages continue the positions. With 10 rooms loaded
     * (11 rows), the next page starts at position 11.
     */
    public void addList(List<RoomObject> list) {
        if (list != null && !list.isEmpty()) {
            mDataList.addAll(list);
        }
    }

    @NonNull
    @Override
    public BaseViewHolder<RoomObject> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View itemView;
        // viewType comes from getItemViewType, which returns 0 only for the first row.
        if (viewType == 0) {
            itemView = inflater.inflate(R.layout.item_voice_room_self_layout, parent, false);
            return new VoiceRoomHeaderViewHolder(itemView);
        } else {
            itemView = inflater.inflate(R.layout.item_voice_room_item_layout, parent, false);
            return new VoiceRoomItemViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder<RoomObject> holder, int position) {
        holder.bind(getItem(position), position);
    }

    public RoomObject getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    public class VoiceRoomItemViewHolder extends BaseViewHolder<RoomObject> implements
            View.OnClickListener {

        private ImageView mIconView;
        private ImageView mLevelView;
        private TextView mTitleView;
        private ImageView mFlagView;
        private TextView mTagView;
        private TextView mDescView;
        private TextView mMemberView;

        VoiceRoomItemViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            mIconView = itemView.findViewById(R.id.voice_room_item_icon_iv);
            mLevelView = itemView.findViewById(R.id.voice_room_item_level_iv);
            mTitleView = itemView.findViewById(R.id.voice_room_item_title_tv);
            mFlagView = itemView.findViewById(R.id.voice_room_item_flag_tv);
            mTagView = itemView.findViewById(R.id.voice_room_item_tag_tv);
            mDescView = itemView.findViewById(R.id.voice_room_item_desc_tv);
            mMemberView = itemView.findViewById(R.id.voice_room_item_member_tv);

            // The playing indicator's background must be an AnimationDrawable, or the cast throws.
            // It is started once per holder and keeps running while the holder is rebound to other
            // rooms.
            View view = itemView.findViewById(R.id.voice_room_item_playing_view);
            AnimationDrawable animationDrawable = (AnimationDrawable) view.getBackground();
            animationDrawable.start();
        }

        @Override
        public void bind(RoomObject data, int position) {
            // All seven views are written on every bind, either through the VoiceRoomViews helpers
            // or directly, because the holder is reused for other rooms.
            ImageLoader.loadLive(getContext(), data.getIcon(), "_256x256", mIconView);
            VoiceRoomViews.setVoiceRoomTitle(mTitleView, data.getOwner(), data.getTitle());
            VoiceRoomViews.setVoiceRoomLevel(mLevelView, data.getDecorId());
            VoiceRoomViews.setVoiceRoomTag(mTagView, data.getTag());
            VoiceRoomViews.setVoiceRoomFlag(mFlagView, data.getCode());
            mDescView.setText(data.getContent());
            mMemberView.setText(String.valueOf(data.getPeople()));
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onItemClick(getAdapterPosition());
            }
        }
    }

    public class VoiceRoomHeaderViewHolder extends BaseViewHolder<RoomObject> implements
            View.OnClickListener {

        VoiceRoomHeaderViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onItemClick(getAdapterPosition());
            }
        }

        /**
         * The header shows no room data; the placeholder RoomObject passed here is ignored.
         */
        @Override
        public void bind(RoomObject data, int position) {

        }
    }
}
