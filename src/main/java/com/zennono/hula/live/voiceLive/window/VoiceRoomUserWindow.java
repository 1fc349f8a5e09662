/*
 * Shows a profile card for one voice-room user, with social actions and moderation operations.
 * updateInfo is the entry point. It stores the user id, fills the card from the user cache, sets
 * which actions apply, and asks for a cache refresh. It also requests the user's role
 * asynchronously, and when the role returns it decides whether the operation panel is shown by
 * comparing it with the viewer's own role. Clicks are forwarded to one WindowListener; only the
 * header dismisses the window.
 */
package com.zennono.hula.live.voiceLive.window;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.Relation;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.ui.widgets.ximage.RoundedImageView;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.live.R;
import com.zennono.hula.live.voiceLive.IVoiceLiveRoom;
import com.zennono.hula.live.voiceLive.VoiceLiveManager;
import com.zennono.hula.live.voiceLive.VoiceRoomApi;
import com.zennono.hula.live.voiceLive.tools.VoiceRoomViews;

/**
 * 语音房-用户
 */

public class VoiceRoomUserWindow extends VoiceRoomWindow implements View.OnClickListener {

    /**
     * Set only by updateInfo. The private helpers and the cache callback read this field rather
     * than a parameter, so they always act on whichever user was set last.
     */
    private int mUserId;

    private RoundedImageView mAvatarView;
    private ImageView mVehicleView;
    private View mBorderView;
    private ImageView mVipHeadView;
    private ImageView mVipBorderView;
    private TextView mNameView;
    private ImageView mRoleImageView;
    private TextView mRoleTextView;
    private TextView mUnionIdView;
    private TextView mUserLevelView;
    private View mActionView;
    private View mActionGiftView;
    private View mActionFriendsView;
    private View mActionChatView;
    private View mActionMuteView;
    private View mOperationView;
    private ImageView mTakeSeatView;
    private ImageView mLeaveSeatView;
    private ImageView mMuteAudioView;
    private ImageView mKickOutView;
    /**
     * Shown only for users whose vip value is above zero.
     */
    private View mAristocracyView;

    private WindowListener mListener;

    public VoiceRoomUserWindow(@NonNull Context context) {
        super(context, R.layout.window_voice_room_user_layout);

        mAvatarView = findView(R.id.voice_room_user_icon_iv);

        mVehicleView = findView(R.id.voice_room_ribbon_vehicle_iv);
        mBorderView = findView(R.id.voice_room_user_simple_border_iv);
        mVipHeadView = findView(R.id.voice_room_user_vip_head_iv);
        mVipBorderView = findView(R.id.voice_room_user_vip_border_iv);
        mNameView = findView(R.id.voice_room_user_name_tv);
        mRoleImageView = findView(R.id.voice_room_user_role_iv);
        mRoleTextView = findView(R.id.voice_room_user_role_tv);
        mUnionIdView = findView(R.id.voice_room_union_id_tv);
        mUserLevelView = findView(R.id.voice_room_user_level_tv);
        mActionView = findView(R.id.voice_room_action_view);
        mActionGiftView = findView(R.id.voice_room_action_gift_view);
        mActionFriendsView = findView(R.id.voice_room_action_friends_view);
        mActionChatView = findView(R.id.voice_room_action_chat_view);
        mActionMuteView = findView(R.id.voice_room_action_mute_view);
        mOperationView = findView(R.id.voice_room_operation_view);
        mTakeSeatView = findView(R.id.voice_room_operation_take_seat_iv);
        mLeaveSeatView = findView(R.id.voice_room_operation_leave_seat_iv);
        mMuteAudioView = findView(R.id.voice_room_operation_mute_audio_iv);
        mKickOutView = findView(R.id.voice_room_operation_kick_out_iv);
        mAristocracyView = findView(R.id.voice_room_user_aristocracy_tv);

        findView(R.id.voice_room_user_header_view).setOnClickListener(this);
        mAvatarView.setOnClickListener(this);
        mActionGiftView.setOnClickListener(this);
        mActionFriendsView.setOnClickListener(this);
        mActionChatView.setOnClickListener(this);
        mActionMuteView.setOnClickListener(this);
        mTakeSeatView.setOnClickListener(this);
        mLeaveSeatView.setOnClickListener(this);
        mMuteAudioView.setOnClickListener(this);
        mKickOutView.setOnClickListener(this);
        mAristocracyView.setOnClickListener(this);
    }

    /**
     * Leaves every view unchanged when the user is not yet cached. The later cache callback fills
     * the card once data arrives.
     */
    private void updateUserInfo() {
        UserObject userObject = Cache.getUserRepository().get(mUserId);
        if (userObject == null) return;

        ImageLoader.loadMedium(getContext(), userObject.getAvatarUrl(), mAvatarView);
        mNameView.setText(Users.getName(userObject));
        mUnionIdView.setText(StringUtils.format(R.string.user_union_id, userObject.getUnionId()));
        mUserLevelView.setText(StringUtils.format(R.string.level_number, userObject.getLevel()));
        // The same vip value also selects the vehicle image and the avatar border below.
        mAristocracyView.setVisibility(userObject.getVip() > 0 ? View.VISIBLE : View.GONE);

        VoiceRoomViews.setVoiceRoomUserVehicle(mVehicleView, userObject.getVip());
        VoiceRoomViews.setVoiceRoomUserBorder(mAvatarView, mVipHeadView, mVipBorderView, mBorderView, userObject.getVip());
        VoiceRoomViews.setVoiceRoomUserGender(mNameView, userObject.getSex(), 4);
    }

    /**
     * Viewing yourself hides the whole action row. For anyone else, exactly one of add-friend and
     * chat is shown, depending on friendship. Mute is offered only when the user holds a seat
     * number above zero.
     */
    private void updateActionState() {
        if (mUserId == AppData.getUid()) {
            mActionView.setVisibility(View.GONE);
        } else {
            mActionView.setVisibility(View.VISIBLE);

            if (Relation.isFriend(mUserId)) {
                mActionFriendsView.setVisibility(View.GONE);
                mActionChatView.setVisibility(View.VISIBLE);
            } else {
                mActionFriendsView.setVisibility(View.VISIBLE);
                mActionChatView.setVisibility(View.GONE);
            }

            IVoiceLiveRoom liveRoom = VoiceLiveManager.getInstance().getLiveRoom();
            // With no room the mute action keeps whatever visibility it had before, which may be
            // left over from a previous user.
            if (liveRoom == null) return;

            int userSeat = liveRoom.getUserSeat(mUserId);
            if (userSeat > 0) {
                mActionMuteView.setVisibility(View.VISIBLE);
            } else {
                mActionMuteView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills the card at once from the cache, then registers a refresh and starts the role request.
     * Both may finish later and update the views again.
     */
    public void updateInfo(int userId) {
        mUserId = userId;

        updateUserInfo();
        updateActionState();

        // Null results are ignored, so a failed refresh leaves the first fill in place.
        Cache.getUserRepository().update(userObject -> {
            if (userObject != null) {
                updateUserInfo();
            }
        }, mUserId);

        // The result code is ignored; updateRole runs with whatever role comes back.
        VoiceRoomApi.getUserRole((code, role) -> VoiceRoomUserWindow.this.updateRole(role), userId);
    }

    /**
     * A lower number outranks a higher one. The viewer needs a role from 1 to 3, and the target
     * must either have no role (0 or less) or a larger number. For example, a viewer with role 1
     * sees operations on a target with role 2, but a viewer with role 2 does not see them on
     * another role 2. A viewer with role 2 does see them on a role-0 user.
     */
    private void updateRole(int role) {
        VoiceRoomViews.setVoiceRoomUserRole(mRoleImageView, mRoleTextView, role);

        IVoiceLiveRoom liveRoom = VoiceLiveManager.getInstance().getLiveRoom();
        // With no room, the role badge is still set but the operation panel keeps its previous
        // visibility.
        if (liveRoom == null) return;

        int myRole = liveRoom.getSelfRole();
        // operations are hidden for users without a role or with role 4 and above
        if (myRole == 0 || myRole >= 4) {
            mOperationView.setVisibility(View.GONE);
            return;
        }

        if (role <= 0 || myRole < role) {
            mOperationView.setVisibility(View.VISIBLE);
        } else {
            mOperationView.setVisibility(View.GONE);
        }
    }

    /**
     * Apart from the header, every matched tap only notifies the listener. Closing the window
     * after an action is up to the listener.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.voice_room_user_header_view) {
            dismiss();
        } else if (id == R.id.voice_room_action_gift_view) {
            if (mListener != null) {
                mListener.onActionGiftViewClick();
            }
        } else if (id == R.id.voice_room_action_friends_view) {
            if (mListener != null) {
                mListener.onActionFriendsViewClick();
            }
        } else if (id == R.id.voice_room_action_chat_view) {
            if (mListener != null) {
                mListener.onActionChatViewClick();
            }
        } else if (id == R.id.voice_room_action_mute_view) {
            if (mListener != null) {
                mListener.onActionMuteViewClick();
            }
        } else if (id == R.id.voice_room_operation_take_seat_iv) {
            if (mListener != null) {
                mListener.onOperationTakeSeat();
            }
        } else if (id == R.id.voice_room_operation_leave_seat_iv) {
            if (mListener != null) {
                mListener.onOperationLeftSeat();
            }
        } else if (id == R.id.voice_room_operation_mute_audio_iv) {
            if (mListener != null) {
                mListener.onOperationMuteAudio();
            }
        } else if (id == R.id.voice_room_operation_kick_out_iv) {
            if (mListener != null) {
                mListener.onOperationKickOut();
            }
        } else if (id == R.id.voice_room_user_icon_iv) {
            if (mListener != null) {
                mListener.onAvatarViewClick();
            }
        } else if (id == R.id.voice_room_user_aristocracy_tv) {
            if (mListener != null) {
                mListener.onAristocracyViewClick();
            }
        }
    }

    /**
     * Replaces any earlier listener. When it is null, all action and operation taps do nothing.
     */
    public void setListener(WindowListener listener) {
        mListener = listener;
    }

    /**
     * Each method matches one clickable view. The window passes no user id, so implementers must
     * track which user was last given to updateInfo.
     */
    public interface WindowListener {
        void onActionGiftViewClick();
        void onActionFriendsViewClick();
        void onActionChatViewClick();
        void onActionMuteViewClick();
        void onOperationTakeSeat();
        void onOperationLeftSeat();
        void onOperationMuteAudio();
        void onOperationKickOut();
        void onAvatarViewClick();
        void onAristocracyViewClick();
    }
}
