/*
 * Lists recommended voice rooms, each with a tick showing whether its room id is in a selection
 * set. updateList marks every room it loads as selected, setSelected toggles one id, and
 * getSelectedCount and getSelectedArray expose the set. bind reads the set to choose the tick
 * image. onClick only reports the position, so the selection changes only through setSelected, and
 * the ticks redraw only after the caller refreshes the rows.
 */
package com.zennono.hula.live.voiceLive.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.cache.RoomObject;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.live.R;
import com.zennono.hula.live.voiceLive.tools.VoiceRoomViews;

import java.util.ArrayList;
import java.util.List;

public class VoiceRoomRecommendListAdapter extends RecyclerView.Adapter<VoiceRoomRecommendListAdapter.VoiceRoomRecommendViewHolder> {

    private Context mContext;
    private List<RoomObject> mDataList;
    /**
     * Selected room ids, each mapped to 1; an id counts as selected only while it has an entry.
     */
    private SparseIntArray mSelectedArray;

    private SimpleOnItemClickListener mListener;

    public VoiceRoomRecommendListAdapter(Context context, SimpleOnItemClickListener listener) {
        mContext = context;
        mListener = listener;
        mDataList = new ArrayList<>();
        mSelectedArray = new SparseIntArray();
    }

    /**
     * Replaces the rows and adds each room id to the selection, so a fresh list starts fully
     * selected. The selection is not cleared first, so ids from earlier lists stay in it. A null
     * or empty list empties the rows and leaves the selection as it is.
     */
    public void updateList(List<RoomObject> list) {
        mDataList.clear();
        if (list == null || list.isEmpty()) {
            return;
        }
        for (RoomObject object : list) {
            mSelectedArray.put(object.getRid(), 1);
            mDataList.add(object);
        }
    }

    /**
     * Toggles one id: an id with a positive value is deleted, and any other id is added with 1.
     * Calling it twice with the same id restores the earlier state.
     */
    public void setSelected(int rid) {
        if (mSelectedArray.get(rid) > 0) {
            mSelectedArray.delete(rid);
        } else {
            mSelectedArray.put(rid, 1);
        }
    }

    /**
     * Number of ids in the set, which can include ids that are not in the current rows.
     */
    public int getSelectedCount() {
        return mSelectedArray.size();
    }

    /**
     * Returns the live set, not a copy, so changes made through it affect the ticks on the next
     * bind.
     */
    public SparseIntArray getSelectedArray() {
        return mSelectedArray;
    }

    @NonNull
    @Override
    public VoiceRoomRecommendViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_voice_room_recommand_layout, parent, false);
        return new VoiceRoomRecommendViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VoiceRoomRecommendViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    public RoomObject getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public class VoiceRoomRecommendViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView mTitleView;
        private ImageView mFlagView;

        private TextView mTagView;
        private TextView mDescView;

        private ImageView mAvatarView;
        private ImageView mLevelView;
        private ImageView mSelectedView;

        public VoiceRoomRecommendViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            mAvatarView = (ImageView) itemView.findViewById(R.id.voice_room_item_icon_iv);
            mLevelView = (ImageView) itemView.findViewById(R.id.voice_room_item_level_iv);
            mTitleView = (TextView) itemView.findViewById(R.id.voice_room_item_title_tv);
            mFlagView = (ImageView) itemView.findViewById(R.id.voice_room_item_flag_tv);
            mTagView = (TextView) itemView.findViewById(R.id.voice_room_item_tag_tv);
            mDescView = (TextView) itemView.findViewById(R.id.voice_room_item_desc_tv);
            mSelectedView = (ImageView) itemView.findViewById(R.id.voice_room_item_selected_iv);

        }

        public void bind(RoomObject room) {
            // Loads the room icon with the size suffix "_256x256".
            ImageLoader.loadLive(mContext, room.getIcon(), "_256x256", mAvatarView);

            VoiceRoomViews.setVoiceRoomTitle(mTitleView, room.getOwner(), room.getTitle());
            VoiceRoomViews.setVoiceRoomLevel(mLevelView, room.getDecorId());

            VoiceRoomViews.setVoiceRoomTag(mTagView, room.getTag());
            VoiceRoomViews.setVoiceRoomFlag(mFlagView, room.getCode());

            mDescView.setText(room.getContent());

            // SparseIntArray reads a missing id as 0, so an unselected room gets the second
            // drawable.
            if (mSelectedArray.get(room.getRid()) > 0) {
                mSelectedView.setImageResource(R.drawable.voice_room_selected_2);
            } else {
                mSelectedView.setImageResource(R.drawable.voice_room_selected_3);
            }
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // getAdapterPosition() can be RecyclerView.NO_POSITION while updates are pending.
                mListener.onItemClick(getAdapterPosition());
            }
        }
    }

}
