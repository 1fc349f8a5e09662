/*
 * Shows the guests of the current live room as uids from IVoiceLiveRoom.getGuestList(). Each row
 * looks up its user in the shared cache repository. Avatar, medal and ranking are shown when the
 * user is cached; otherwise the row shows placeholders and asks the repository to update that uid.
 * Ranking and silent state are read from the live room at bind time, so rebinding refreshes them.
 * updateData does not notify, so the caller must refresh the views.
 */
package com.zennono.hula.live.voiceLive.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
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
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.live.R;
import com.zennono.hula.live.voiceLive.IVoiceLiveRoom;
import com.zennono.hula.live.voiceLive.VoiceLiveManager;
import com.zennono.hula.live.voiceLive.tools.VoiceRoomViews;

import java.util.ArrayList;
import java.util.List;

public class VoiceRoomGuestAdapter extends RecyclerView.Adapter<VoiceRoomGuestAdapter.VoiceRoomUserViewHolder> {
    private SimpleOnItemClickListener mListener;
    private List<Integer> mGuestList;
    private UserRepository mUserRepository;

    public VoiceRoomGuestAdapter(SimpleOnItemClickListener listener) {
        this.mListener = listener;
        this.mGuestList = new ArrayList<>();
        this.mUserRepository = Cache.getUserRepository();
    }

    /**
     * Takes the room's guest list reference directly. When there is no live room, the previous
     * list stays in place.
     */
    public void updateData() {
        IVoiceLiveRoom liveRoom = VoiceLiveManager.getInstance().getLiveRoom();
        if (liveRoom != null) {
            mGuestList = liveRoom.getGuestList();
        }
    }

    @NonNull
    @Override
    public VoiceRoomUserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_voice_room_user_layout, parent, false);
        return new VoiceRoomUserViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull VoiceRoomUserViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    @Override
    public int getItemCount() {
        return mGuestList == null ? 0 : mGuestList.size();
    }

    public int getItem(int position) {
        // Unboxes the stored Integer and returns 0 when there is no list; bind treats 0 as
        // "nothing to show".
        return mGuestList == null ? 0 : mGuestList.get(position);
    }

    class VoiceRoomUserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView mAvatarView;
        private ImageView mMedalView;
        private View mRankView;
        private TextView mRankTextView;
        private ViewStub mSilentStub;

        VoiceRoomUserViewHolder(View itemView) {
            super(itemView);
            mAvatarView = (ImageView) itemView.findViewById(R.id.voice_room_user_avatar_view);
            mMedalView = (ImageView) itemView.findViewById(R.id.voice_room_user_medal_view);
            mRankView = itemView.findViewById(R.id.voice_room_user_ranking_view);
            mRankTextView = (TextView) itemView.findViewById(R.id.voice_room_user_ranking_tv);
            mSilentStub = (ViewStub) itemView.findViewById(R.id.voice_room_user_silent_stub);
            itemView.setOnClickListener(this);
        }

        public void bind(int uid) {
            IVoiceLiveRoom liveRoom = VoiceLiveManager.getInstance().getLiveRoom();
            // An early return leaves the recycled row's views as they were last bound.
            if (uid <= 0 || mUserRepository == null || liveRoom == null) {
                return;
            }
            UserObject user = mUserRepository.get(uid);
            if (user != null) {
                ImageLoader.loadNormal(itemView.getContext(), user.getAvatarUrl(), mAvatarView);
                VoiceRoomViews.setVoiceRoomUserMedal(mMedalView, user.getVip());
                // Ranking is looked up by the cached user's uid and drawn by the helper into the
                // rank badge and its text.
                int ranking = liveRoom.getUserRanking(user.getUid());
                VoiceRoomViews.setVoiceRoomUserRanking2(mRankView, mRankTextView, ranking);
            } else {
                // User not cached yet: show placeholders and request an update
                ImageLoader.loadDefaultAvatar(itemView.getContext(), mAvatarView);
                mMedalView.setVisibility(View.GONE);
                mRankView.setVisibility(View.GONE);
                mUserRepository.update(uid);
            }
            // A ViewStub inflates its layout the first time it is made visible; after that,
            // visibility changes go to the inflated view.
            boolean isSilent = liveRoom.isUserSilent(uid);
            mSilentStub.setVisibility(isSilent ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // Reports the adapter position; the listener maps it to a uid through getItem.
                mListener.onItemClick(getAdapterPosition());
            }
        }
    }

}
