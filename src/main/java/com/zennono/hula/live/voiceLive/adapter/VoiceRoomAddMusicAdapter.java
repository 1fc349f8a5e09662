/*
 * Lists the locally stored music tracks from LiveMusicDBManager, with a "select all" row at
 * position 0 ahead of them. Checked tracks are kept in a map keyed by file path. The adapter never
 * calls a notify method, so the caller must refresh views after updateList, selectAll or
 * selectItem. A row click only passes the adapter position to the listener, which decides whether
 * to toggle one item or all of them.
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

import com.zennono.hula.core.db.mgt.LiveMusicDBManager;
import com.zennono.hula.core.db.model.LiveMusic;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.live.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VoiceRoomAddMusicAdapter extends RecyclerView.Adapter<VoiceRoomAddMusicAdapter.VoiceMusicFolderViewHolder> {
    private Context mContext;
    private List<LiveMusic> mDataList;
    /**
     * Keyed by getFile(), so two entries with the same file share one selection slot.
     */
    private Map<String, LiveMusic> mSelectedMap;
    private SimpleOnItemClickListener mListener;

    public VoiceRoomAddMusicAdapter(Context context, SimpleOnItemClickListener listener) {
        this.mContext = context;
        this.mListener = listener;
        this.mDataList = new ArrayList<>();
        this.mSelectedMap = new HashMap<>();
    }

    /**
     * Reloads the list from the database but keeps the current selection map.
     */
    public void updateList() {
        mDataList.clear();
        List<LiveMusic> musicList = LiveMusicDBManager.getInstance().getLocalList();
        if (musicList != null && !musicList.isEmpty()) {
            mDataList.addAll(musicList);
        }
    }

    public void selectAll() {
        // Works as a toggle by comparing counts. With 3 tracks and 1 selected, all 3 are put in
        // the map. With all 3 selected, the map is cleared.
        if (mSelectedMap.size() == mDataList.size()) {
            mSelectedMap.clear();
        } else {
            for (LiveMusic music : mDataList) {
                mSelectedMap.put(music.getFile(), music);
            }
        }
    }

    /**
     * Expects a position of 1 or more; position 0 is the select-all row and getItem returns null
     * for it.
     */
    public void selectItem(int position) {
        LiveMusic item = getItem(position);
        if (mSelectedMap.containsKey(item.getFile())) {
            mSelectedMap.remove(item.getFile());
        } else {
            mSelectedMap.put(item.getFile(), item);
        }
    }

    public boolean isSelected() {
        return !mSelectedMap.isEmpty();
    }

    public Collection<LiveMusic> getSelected() {
        // This is the HashMap's values view, so it reflects later selection changes and its order
        // is not list order.
        return mSelectedMap.values();
    }

    @NonNull
    @Override
    public VoiceMusicFolderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_voice_room_music_file_layout, parent, false);
        return new VoiceMusicFolderViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull VoiceMusicFolderViewHolder holder, int position) {
        holder.bind(getItem(position), position);
    }

    // Position 0 is the "select all" row, so list items are shifted by one
    public LiveMusic getItem(int position) {
        // Data index is position minus one; for example, position 3 reads mDataList.get(2).
        if (position > 0) {
            return mDataList.get(position - 1);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // An empty library shows no rows at all, not even the select-all row.
        if (!mDataList.isEmpty()) {
            return mDataList.size() + 1;
        }
        return 0;
    }

    public class VoiceMusicFolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView mCheckView;
        private TextView mTextView;

        VoiceMusicFolderViewHolder(View itemView) {
            super(itemView);
            mCheckView = (ImageView) itemView.findViewById(R.id.voice_room_music_check_view);
            mTextView = (TextView) itemView.findViewById(R.id.voice_room_music_text_view);
            itemView.setOnClickListener(this);
        }

        public void bind(LiveMusic item, int position) {
            if (position == 0) {
                mTextView.setText(R.string.voice_room_music_select_all);
                // The select-all row looks checked when the selection count equals the track
                // count.
                if (mSelectedMap.size() == mDataList.size()) {
                    mCheckView.setImageResource(R.drawable.voice_room_music_checked);
                } else {
                    mCheckView.setImageResource(R.drawable.voice_room_music_normal);
                }
            } else {
                mTextView.setText(item.getName());
                if (mSelectedMap.containsKey(item.getFile())) {
                    mCheckView.setImageResource(R.drawable.voice_room_music_checked);
                } else {
                    mCheckView.setImageResource(R.drawable.voice_room_music_normal);
                }
            }
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // The position includes the select-all row, so 0 means "select all" and n means
                // track n-1.
                mListener.onItemClick(getAdapterPosition());
            }
        }
    }
}
