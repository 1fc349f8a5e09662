/*
 * Shows a fixed row of eight voice-room seats from the room held by VoiceLiveManager, reading each
 * seat's occupant, mute state and speaking volume from that room at bind time. Seat numbers are
 * one-based, so adapter position p shows seat p+1. A positive seat user gets an avatar and name
 * from the user repository, a negative one shows a lock with its level from the lock table, and
 * zero shows an empty mic. Volumes come from a snapshot taken in updateVolume, which affects only
 * items bound after it. Clicks on the item, its back view or its avatar all report the adapter
 * position to the listener.
 */
package com.zennono.hula.live.voiceLive.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.cache.UserRepository;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.tools.HulaTools;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.UserPermission;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.ui.widgets.RippleView;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.live.R;
import com.zennono.hula.live.voiceLive.IVoiceLiveRoom;
import com.zennono.hula.live.voiceLive.VoiceLiveManager;
import com.zennono.hula.live.voiceLive.tools.VoiceRoomViews;

public class VoiceRoomSeatAdapter extends RecyclerView.Adapter<VoiceRoomSeatAdapter.VoiceRoomSeatViewHolder> {
    private SimpleOnItemClickListener mListener;
    private UserRepository mUserRepository;
    /**
     * Lock table keyed by one-based seat index, fetched once in the constructor and read through
     * getLock.
     */
    private SparseIntArray mLockedArr;
    /**
     * Map from uid to volume, taken in updateVolume; it stays null until a room exists at that
     * call, and until then every volume reads as 0.
     */
    private SparseIntArray mVolumeArr;

    public VoiceRoomSeatAdapter(SimpleOnItemClickListener listener) {
        mListener = listener;
        mLockedArr = UserPermission.getLevelLocks(11, "index");
        mUserRepository = Cache.getUserRepository();
    }

    /**
     * Replaces the volume snapshot with the current room's array; with no room the previous
     * snapshot is kept.
     */
    public void updateVolume() {
        IVoiceLiveRoom liveRoom = VoiceLiveManager.getInstance().getLiveRoom();
        if (liveRoom != null) {
            mVolumeArr = liveRoom.getVolumeArray();
        }
    }

    /**
     * SparseIntArray.get returns 0 for an absent key, so a uid with no entry counts as silent.
     */
    private int getVolume(int uid) {
        return mVolumeArr != null ? mVolumeArr.get(uid) : 0;
    }

    /**
     * A seat with no entry in the lock table, or no table at all, gives level 0.
     */
    private int getLock(int position) {
        return mLockedArr != null ? mLockedArr.get(position) : 0;
    }

    @NonNull
    @Override
    public VoiceRoomSeatViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_voice_room_seat_layout, parent, false);
        return new VoiceRoomSeatViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VoiceRoomSeatViewHolder holder, int position) {
        // Converts the zero-based position into a one-based seat index, so position 0 binds seat
        // 1, the owner seat.
        holder.bind(position + 1);
    }

    @Override
    public int getItemCount() {
        // The seat count is fixed at eight no matter what the room reports; the seats bound are
        // indices 1 to 8.
        return 8;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView only reuses a holder for the same
        // seat and never hands one seat's views to another.
        return position;
    }

    class VoiceRoomSeatViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private RippleView mRippleView;
        private View mBackView;
        private ImageView mImageView;
        private ImageView mAvatarView;
        private ViewStub mMuteView;
        private View mMaskView;
        private TextView mTextView;

        VoiceRoomSeatViewHolder(@NonNull View itemView) {
            super(itemView);
            mRippleView = itemView.findViewById(R.id.voice_room_seat_ripple_view);
            mBackView = itemView.findViewById(R.id.voice_room_seat_back_view);
            mImageView = itemView.findViewById(R.id.voice_room_seat_image_view);
            mAvatarView = itemView.findViewById(R.id.voice_room_seat_avatar_view);
            mMuteView = itemView.findViewById(R.id.voice_room_seat_mute_view);
            mMaskView = itemView.findViewById(R.id.voice_room_seat_mask_view);
            mTextView = itemView.findViewById(R.id.voice_room_seat_text_view);

            mBackView.setOnClickListener(this);
            mAvatarView.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        /**
         * Index is one-based. Without a room it returns at once and leaves the views as they were
         * last bound.
         */
        public void bind(int index) {
            IVoiceLiveRoom liveRoom = VoiceLiveManager.getInstance().getLiveRoom();
            if (liveRoom == null) {
                return;
            }

            // The sign of the seat user picks the case: positive means occupied, negative means
            // locked, zero means empty.
            int uid = liveRoom.getSeatUser(index);
            if (uid > 0) {
                mAvatarView.setVisibility(View.VISIBLE);
                mImageView.setVisibility(View.GONE);
                // The first seat belongs to the room owner
                if (index == 1) {
                    // On seat 1 a streaming occupant gets the owner mark and no mask; anyone else
                    // there is masked and gets the offline mark.
                    if (liveRoom.isStreamer(uid)) {
                        mMaskView.setVisibility(View.GONE);
                        HulaTools.setDrawableStart(mTextView, R.drawable.live_room_owner_mark, 2);
                    } else {
                        mMaskView.setVisibility(View.VISIBLE);
                        HulaTools.setDrawableStart(mTextView, R.drawable.live_room_offline_mark, 2);
                    }
                } else if (liveRoom.isStreamer(uid)) {
                    mMaskView.setVisibility(View.GONE);
                    HulaTools.clearDrawables(mTextView);
                } else {
                    mMaskView.setVisibility(View.GONE);
                    HulaTools.clearDrawables(mTextView);
                }

                if (liveRoom.isMuteAudio(uid)) {
                    mMuteView.setVisibility(View.VISIBLE);
                } else {
                    mMuteView.setVisibility(View.GONE);
                }

                // A cached user shows their avatar and name; an unknown uid shows the default
                // avatar and "-", and the repository is asked to update that uid.
                if (mUserRepository != null) {
                    UserObject userObject = mUserRepository.get(uid);
                    if (userObject != null) {
                        ImageLoader.loadNormal(itemView.getContext(), userObject.getAvatarUrl(), mAvatarView);
                        mTextView.setText(Users.getName(userObject));
                    } else {
                        ImageLoader.loadDefaultAvatar(itemView.getContext(), mAvatarView);
                        mTextView.setText("-");
                        mUserRepository.update(uid);
                    }
                }

                // The ripple runs only when the snapshot volume is above 30: a volume of 31 starts
                // it, while 30 or a missing entry stops it.
                if (getVolume(uid) > 30) {
                    mRippleView.start();
                } else {
                    mRippleView.stop();
                }
            } else {
                mAvatarView.setVisibility(View.GONE);
                mImageView.setVisibility(View.VISIBLE);
                mMaskView.setVisibility(View.GONE);
                mMuteView.setVisibility(View.GONE);

                // A negative seat user marks a locked seat
                if (uid < 0) {
                    mBackView.setAlpha(0.75f);
                    mImageView.setImageResource(R.drawable.live_room_mic_lock);
                    VoiceRoomViews.clearVoiceRoomUserGender(mTextView, 2);
                    mTextView.setText(StringUtils.format(R.string.voice_room_open_seat_lock, getLock(index)));
                } else {
                    // Alpha is reset to 1 because this holder may have been dimmed on an earlier
                    // bind while the seat was locked.
                    mBackView.setAlpha(1f);
                    mImageView.setImageResource(R.drawable.live_room_mic_voice);
                    mTextView.setText("-");
                    VoiceRoomViews.clearVoiceRoomUserGender(mTextView, 2);
                }
                mRippleView.stopNow();
            }
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // Passes the zero-based adapter position, not the seat index, so the listener must
                // add one to get the seat; RecyclerView gives NO_POSITION (-1) if the holder is
                // not yet laid out.
                mListener.onItemClick(getAdapterPosition());
            }
        }
    }
}
