/*
 * Shows the music added to a voice room as a list grouped by initial letter, with a header row
 * before each group. updateList reads the added music from LiveMusicDBManager, sorts it, and
 * flattens it into mDataList, while mGroupMap counts the songs under each letter. removeItem keeps
 * both collections in step. Rows whose getFile() is null are treated as headers, and song rows
 * switch between delete mode and a mark that spins while the room's music is playing. None of the
 * mutators notify the RecyclerView, so callers must refresh it after updateList, removeItem,
 * clearList, toggleState or setMusic.
 */
package com.zennono.hula.live.voiceLive.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.db.mgt.LiveMusicDBManager;
import com.zennono.hula.core.db.model.LiveMusic;
import com.zennono.hula.core.simple.SimpleOnItemClickListener2;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.live.R;
import com.zennono.hula.live.voiceLive.IVoiceLiveRoom;
import com.zennono.hula.live.voiceLive.VoiceLiveManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VoiceRoomMusicAdapter extends RecyclerView.Adapter<BaseViewHolder<LiveMusic>> {

    /**
     * Flat rows in sorted order, where each group header is followed by its songs.
     */
    private List<LiveMusic> mDataList;
    /**
     * Number of songs per group key; a song with an empty letter is counted under "#".
     */
    private Map<String, Integer> mGroupMap;

    private SimpleOnItemClickListener2 mListener;

    /**
     * When true, song rows show the delete button instead of the playing mark.
     */
    private boolean mEditState;
    /**
     * File of the current song; a row gets the mark when its getFile() equals this value.
     */
    private String mMusic;

    public VoiceRoomMusicAdapter(SimpleOnItemClickListener2 listener) {
        this.mListener = listener;
        mDataList = new ArrayList<>();
        mGroupMap = new HashMap<>();
    }

    public void setMusic(String music) {
        this.mMusic = music;
    }

    /**
     * Rebuilds both collections from the database. For the songs B/b1, A/a2, A/a1 the sorted rows
     * become [header A, a1, a2, header B, b1] and mGroupMap becomes {A=2, B=1}. A null list leaves
     * the adapter empty.
     */
    public void updateList() {
        mDataList.clear();
        mGroupMap.clear();

        List<LiveMusic> list = LiveMusicDBManager.getInstance().getAddedList();
        if (null == list) {
            return;
        }

        // Sorting first puts songs with the same letter next to each other, so one header per
        // letter is enough.
        sortList(list);

        for (LiveMusic music : list) {
            String letter = StringUtils.isEmpty(music.getLetter()) ? "#" : music.getLetter();
            if (mGroupMap.containsKey(letter)) {
                Integer count = mGroupMap.get(letter);
                if (null == count) {
                    count = 0;
                }
                mGroupMap.put(letter, count + 1);
                mDataList.add(music);
            } else {
                mGroupMap.put(letter, 1);
                // The first song of a letter opens a group, so a header built from its letter goes
                // in just before it.
                LiveMusic group = new LiveMusic(music.getLetter());
                mDataList.add(group);
                mDataList.add(music);
            }
        }
    }

    /**
     * Sorts in place by letter, then by name, using String.compareTo. A null letter or name
     * compares as the empty string, so it sorts ahead of any non-empty value.
     */
    private void sortList(List<LiveMusic> list) {
        Collections.sort(list, (left, right) -> {
            String leftLetter = (null == left.getLetter() ? "" : left.getLetter());
            String rightLetter = (null == right.getLetter() ? "" : right.getLetter());
            if (!StringUtils.equals(leftLetter, rightLetter)) {
                return leftLetter.compareTo(rightLetter);
            }
            leftLetter = (null == left.getName() ? "" : left.getName());
            rightLetter = (null == right.getName() ? "" : right.getName());
            return leftLetter.compareTo(rightLetter);
        });
    }

    /**
     * Scans the rows in order and returns the index of the first one whose letter equals the
     * argument, or -1 when no row matches.
     */
    public int getPosition(String letter) {
        for (int i = 0, x = mDataList.size(); i < x; i++) {
            if (StringUtils.equals(letter, mDataList.get(i).getLetter())) {
                return i;
            }
        }
        return -1;
    }

    public void clearList() {
        mGroupMap.clear();
        mDataList.clear();
    }

    public boolean isEditState() {
        return mEditState;
    }

    public void toggleState() {
        mEditState = !mEditState;
    }

    /**
     * Removes one song and keeps the group data consistent. The group count drops by one, and when
     * this was the last song of its letter, the map entry and the first row carrying that letter
     * are removed too. The group row is removed before the song because removeGroup drops only the
     * first match, which for a group is its header.
     */
    public void removeItem(LiveMusic music) {
        String letter = StringUtils.isEmpty(music.getLetter()) ? "#" : music.getLetter();
        if (mGroupMap.containsKey(letter)) {
            Integer count = mGroupMap.get(letter);
            if (null == count) {
                count = 0;
            }
            if (count <= 1) {
                mGroupMap.remove(letter);
                removeGroup(music.getLetter());
            } else {
                mGroupMap.put(letter, count - 1);
            }
        }
        // Removes by equals(); if the song is not in the list, the rows do not change here.
        mDataList.remove(music);
    }

    /**
     * Deletes only the first row whose letter matches, then stops.
     */
    private void removeGroup(String letter) {
        Iterator<LiveMusic> iterator = mDataList.iterator();
        while (iterator.hasNext()) {
            LiveMusic music = iterator.next();
            if (StringUtils.equals(music.getLetter(), letter)) {
                iterator.remove();
                break;
            }
        }
    }

    @NonNull
    @Override
    public BaseViewHolder<LiveMusic> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // View type 0 is a header row and 1 is a song row, as chosen by getItemViewType.
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.item_voice_room_music_group_layout, parent, false);
            return new VoiceRoomMusicGroupHolder(view);
        } else {
            View view = inflater.inflate(R.layout.item_voice_room_music_layout, parent, false);
            return new VoiceRoomMusicItemHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder<LiveMusic> holder, int position) {
        holder.bind(getItem(position), position);
    }

    @Override
    public int getItemViewType(int position) {
        return isGroup(position) ? 0 : 1;
    }

    private boolean isGroup(int position) {
        // A row without a file is a header.
        return getItem(position).getFile() == null;
    }

    public LiveMusic getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Header row; its layout root is cast directly to a TextView, so that layout must be one.
     */
    public class VoiceRoomMusicGroupHolder extends BaseViewHolder<LiveMusic> {

        private TextView mTextView;

        VoiceRoomMusicGroupHolder(View itemView) {
            super(itemView);
            mTextView = (TextView) itemView;
        }

        @Override
        public void bind(LiveMusic music, int position) {
            mTextView.setText(music.getLetter());
        }

    }

    /**
     * Song row; the row itself and its delete button share one click handler.
     */
    public class VoiceRoomMusicItemHolder extends BaseViewHolder<LiveMusic> implements View.OnClickListener {

        private TextView mTextView;
        private ImageView mDeleteBtn;
        private ImageView mMarkView;

        /**
         * True while the rotation runs, so rebinding the same playing song does not restart the
         * animation.
         */
        private boolean mPlaying;

        VoiceRoomMusicItemHolder(View itemView) {
            super(itemView);
            mDeleteBtn = (ImageView) itemView.findViewById(R.id.voice_room_music_delete_button);
            mTextView = (TextView) itemView.findViewById(R.id.voice_room_music_text_view);
            mMarkView = (ImageView) itemView.findViewById(R.id.voice_room_music_mark_view);
            itemView.setOnClickListener(this);
            mDeleteBtn.setOnClickListener(this);
        }

        @Override
        public void bind(LiveMusic music, int position) {
            mTextView.setText(music.getName());

            // Every branch that hides or stops the mark also resets mPlaying, because holders are
            // recycled and the next bind must be able to start the animation again.
            if (mEditState) {
                mDeleteBtn.setVisibility(View.VISIBLE);
                mMarkView.setVisibility(View.GONE);
                mMarkView.clearAnimation();
                mPlaying = false;
            } else {
                mDeleteBtn.setVisibility(View.GONE);
                if (StringUtils.equals(mMusic, music.getFile())) {
                    mMarkView.setVisibility(View.VISIBLE);
                    if (isPlayingMusic()) {
                        playMarkAnim();
                    } else {
                        mMarkView.clearAnimation();
                        mPlaying = false;
                    }
                } else {
                    mMarkView.setVisibility(View.GONE);
                    mMarkView.clearAnimation();
                    mPlaying = false;
                }
            }
        }

        private boolean isPlayingMusic() {
            // Yields false when there is no current live room.
            IVoiceLiveRoom liveRoom = VoiceLiveManager.getInstance().getLiveRoom();
            // music state 1 means playing
            return liveRoom != null && liveRoom.getMusicState() == 1;
        }

        private void playMarkAnim() {
            if (!mPlaying) {
                mPlaying = true;
                mMarkView.clearAnimation();

                // One full turn about the view's centre every 5000 ms, at constant speed,
                // repeating without end.
                Animation rotateAnimation = new RotateAnimation(0.0f, 359.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setDuration(5000);
                rotateAnimation.setInterpolator(new LinearInterpolator());
                rotateAnimation.setRepeatCount(Animation.INFINITE);
                mMarkView.startAnimation(rotateAnimation);
            }
        }

        /**
         * Passes the clicked view along with the position, so the listener can tell a delete tap
         * from a row tap. getAdapterPosition() can be RecyclerView.NO_POSITION while the adapter
         * has pending updates.
         */
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
