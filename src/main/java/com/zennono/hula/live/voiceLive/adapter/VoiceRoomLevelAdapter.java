/*
 * Lists the room levels read from LocalRepository as selectable cards. Two fields drive each card:
 * mSelected is a list position that shows the selection tick, and mRoomLevel is a level id that
 * shows the mark on the room's current level. A tap passes the card's adapter position to the
 * listener. The setters only change fields, so the list shows new state after the caller rebinds
 * it.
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

import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.live.R;
import com.zennono.hula.live.voiceLive.local.LocalRepository;
import com.zennono.hula.live.voiceLive.local.RoomLevel;

import java.util.List;

public class VoiceRoomLevelAdapter extends RecyclerView.Adapter<VoiceRoomLevelAdapter.VoiceRoomLevelViewHolder> {

    /**
     * Position in mDataList of the ticked card. It starts at 0, so the first level is ticked until
     * something else is set.
     */
    private int mSelected;
    /**
     * Level id, not a position. bind compares it with RoomLevel.id to decide where the mark goes.
     */
    private int mRoomLevel;

    private Context mContext;
    private List<RoomLevel> mDataList;
    private SimpleOnItemClickListener mListener;

    public VoiceRoomLevelAdapter(Context context, SimpleOnItemClickListener listener) {
        mContext = context;
        mListener = listener;
        mDataList = LocalRepository.getRoomLevelList();
    }

    public void setRoomLevel(int roomLevel) {
        mRoomLevel = roomLevel;
    }

    /**
     * Selects the position of the first level whose id equals levelId. If no level matches, the
     * previous selection stays. For example, ids [1, 2, 5] and levelId 5 give mSelected 2.
     */
    public void setSelectedLevel(int levelId) {
        for (int i = 0, n = mDataList.size(); i < n; i++) {
            if (mDataList.get(i).id == levelId) {
                mSelected = i;
                break;
            }
        }
    }

    public void setSelected(int selected) {
        mSelected = selected;
    }

    public int getSelected() {
        return mSelected;
    }

    public RoomLevel getItem(int position) {
        return mDataList.get(position);
    }

    @NonNull
    @Override
    public VoiceRoomLevelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext)
                .inflate(R.layout.item_voice_room_level_card_layout, parent, false);
        return new VoiceRoomLevelViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull VoiceRoomLevelViewHolder holder, int position) {
        holder.bind(position, getItem(position));
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public class VoiceRoomLevelViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {

        private ImageView mImageView;
        private TextView mNameView;
        private ImageView mSelectedView;
        private TextView mMarkView;

        VoiceRoomLevelViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            mImageView = itemView.findViewById(R.id.voice_room_level_background_iv);
            mNameView = itemView.findViewById(R.id.voice_room_level_name_tv);
            mSelectedView = itemView.findViewById(R.id.voice_room_level_selected_iv);
            mMarkView = itemView.findViewById(R.id.voice_room_level_mark_tv);
        }

        public void bind(int position, RoomLevel level) {
            mImageView.setImageResource(level.image);
            mNameView.setText(level.name);

            // The mark and the tick are independent, so one card can show both. Each branch sets
            // visibility explicitly because a holder is reused for other levels.
            if (mRoomLevel == level.id) {
                mMarkView.setVisibility(View.VISIBLE);
            } else {
                mMarkView.setVisibility(View.GONE);
            }

            if (position == mSelected) {
                mSelectedView.setVisibility(View.VISIBLE);
            } else {
                mSelectedView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // getAdapterPosition returns RecyclerView.NO_POSITION when the holder has no
                // current position, so the listener can receive -1.
                mListener.onItemClick(getAdapterPosition());
            }
        }
    }
}
