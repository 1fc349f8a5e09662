/*
 * Shows the audience list of the current voice room: a count label plus one row per guest id, each
 * with avatar, badges, name, level and a silenced marker taken from cached user data. updateInfo
 * pulls the count and guest ids from the room held by VoiceLiveManager and gives the ids to the
 * adapter. It also asks the user repository to check those ids and redraws when the repository
 * reports changes. Tapping a row passes that guest's id to the WindowListener. With no current
 * room, the label, the list and the rows keep what they last showed.
 */
package com.zennono.hula.live.voiceLive.window;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.cache.UserRepository;
import com.zennono.hula.core.tools.HulaTools;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.live.R;
import com.zennono.hula.live.voiceLive.IVoiceLiveRoom;
import com.zennono.hula.live.voiceLive.VoiceLiveManager;
import com.zennono.hula.live.voiceLive.tools.VoiceRoomViews;

import java.util.List;

// 围观列表
public class VoiceRoomGuestWindow extends VoiceRoomWindow {
    private WindowListener mListener;
    private TextView mTextView;
    private VoiceRoomGuestListAdapter mAdapter;

    public VoiceRoomGuestWindow(@NonNull Context context) {
        super(context, R.layout.window_voice_room_guest_layout);

        mTextView = findView(R.id.voice_room_guest_people_tv);
        RecyclerView guestList = findView(R.id.voice_room_guest_list_rv);
        mAdapter = new VoiceRoomGuestListAdapter();
        guestList.setAdapter(mAdapter);
        guestList.setHasFixedSize(true);
        guestList.setLayoutManager(new LinearLayoutManager(context));

        // The cast needs the list's parent to be a LinearLayout. The list height is fixed at 61.8%
        // of the screen height, so a 1920 px screen gives (int)(1920*0.618) = 1186 px.
        ViewGroup.LayoutParams layoutParams = guestList.getLayoutParams();
        ((LinearLayout.LayoutParams) layoutParams).height
                = (int) (ScreenUtils.getScreenHeight(context) * 0.618f);
        guestList.setLayoutParams(layoutParams);
    }

    public void updateInfo() {
        // The adapter takes the list returned by getGuestList as is. updateAdapter runs before the
        // repository check so cached data shows at once.
        IVoiceLiveRoom room = VoiceLiveManager.getInstance().getLiveRoom();
        if (room != null) {
            mTextView.setText(StringUtils.format(R.string.voice_room_online_users,
                    room.getGuestNum()));
            List<Integer> guestList = room.getGuestList();
            mAdapter.mGuestList = guestList;
            updateAdapter();
            // The adapter is refreshed again when the repository reports that user data changed;
            // the guest count label updates right away.
            Cache.getUserRepository().checkList((updated) -> {
                if (updated) {
                    updateAdapter();
                }
            }, guestList);
        }
    }

    public void updateAdapter() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setListener(WindowListener listener) {
        mListener = listener;
    }

    public class VoiceRoomGuestListAdapter extends RecyclerView.Adapter<VoiceRoomGuestViewHolder> {
        private List<Integer> mGuestList;

        /**
         * The guest list is read from the room when the adapter is built and is replaced with
         * the room's current list on each info update.
         */
        VoiceRoomGuestListAdapter() {
            IVoiceLiveRoom room = VoiceLiveManager.getInstance().getLiveRoom();
            if (room != null) {
                mGuestList = room.getGuestList();
            }
        }

        @NonNull
        @Override
        public VoiceRoomGuestViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_voice_room_guest_layout, parent, false);
            return new VoiceRoomGuestViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull VoiceRoomGuestViewHolder holder, int position) {
            holder.bind(getItem(position));
        }

        public int getItem(int i) {
            return mGuestList == null ? 0 : mGuestList.get(i);
        }

        @Override
        public int getItemCount() {
            return mGuestList == null ? 0 : mGuestList.size();
        }
    }

    private class VoiceRoomGuestViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView mAvatarView;
        private ImageView mVehicleView;
        private ImageView mMedalView;
        private View mRankView;
        private TextView mRankTextView;
        private TextView mNameView;
        private TextView mLevelView;
        private ImageView mRoleView;
        private ViewStub mSilentStub;

        /**
         * Stored at bind time so a click reports the user this recycled row currently shows.
         */
        private int mUserId;

        VoiceRoomGuestViewHolder(View view) {
            super(view);

            mAvatarView = view.findViewById(R.id.voice_room_guest_avatar_iv);
            mVehicleView = view.findViewById(R.id.voice_room_ribbon_vehicle_iv);
            mMedalView = view.findViewById(R.id.voice_room_guest_medal_view);
            mRankView = view.findViewById(R.id.voice_room_guest_ranking_view);
            mRankTextView = view.findViewById(R.id.voice_room_guest_ranking_tv);
            mNameView = view.findViewById(R.id.voice_room_guest_name_tv);
            mLevelView = view.findViewById(R.id.voice_room_guest_level_tv);
            mRoleView = view.findViewById(R.id.voice_room_guest_role_iv);
            mSilentStub = view.findViewById(R.id.voice_room_guest_silent_stub);
            view.setOnClickListener(this);
        }

        /**
         * Nothing is changed when there is no room. With no cached user, every element is cleared
         * or hidden so a recycled row never keeps the previous guest's details.
         */
        public void bind(int userId) {
            mUserId = userId;

            IVoiceLiveRoom room = VoiceLiveManager.getInstance().getLiveRoom();
            if (room != null) {
                // Setting a ViewStub VISIBLE inflates it on first use, and later calls are passed
                // to the inflated view, so the marker can be hidden again when the row is reused.
                mSilentStub.setVisibility(room.isUserSilent(userId) ? View.VISIBLE : View.GONE);
                UserRepository repository = Cache.getUserRepository();
                UserObject userObject = repository.get(userId);
                if (userObject != null) {
                    ImageLoader.loadNormal(getContext(), userObject.getAvatarUrl(), mAvatarView);
                    VoiceRoomViews.setVoiceRoomUserMedal(mMedalView, userObject.getVip());
                    VoiceRoomViews.setVoiceRoomUserVehicle(mVehicleView, userObject.getVip());
                    int ranking = room.getUserRanking(userId);
                    VoiceRoomViews.setVoiceRoomUserRanking2(mRankView, mRankTextView, ranking);
                    mNameView.setText(Users.getName(userObject));
                    VoiceRoomViews.setVoiceRoomUserLevel(mLevelView, userObject.getLevel());
                    VoiceRoomViews.setVoiceRoomUserRole(mRoleView, 0);
                    VoiceRoomViews.setVoiceRoomUserGender(mNameView, userObject.getSex(), 4);
                } else {
                    ImageLoader.loadDefaultAvatar(getContext(), mAvatarView);
                    HulaTools.clearDrawables(mNameView);
                    mMedalView.setVisibility(View.GONE);
                    mVehicleView.setVisibility(View.GONE);
                    mRankView.setVisibility(View.GONE);
                    mNameView.setText("");
                    mLevelView.setText("");
                    mRoleView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onClick(View view) {
            // Ids of 0 or below, including the 0 that getItem returns when there is no list, are
            // never reported.
            if (mListener != null && mUserId > 0) {
                mListener.onGuestItemClick(mUserId);
            }
        }
    }

    public interface WindowListener {
        void onGuestItemClick(int userId);
    }
}
