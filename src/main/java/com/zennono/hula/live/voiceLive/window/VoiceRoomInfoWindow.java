/*
 * A pop-up panel for the current voice room. It shows the room's icon, title, id and description,
 * its member count, and the owner's region and level, plus buttons that depend on whether the
 * viewer owns the room and has joined it. updateInfo first fills the views from VoiceLiveManager
 * and the user cache. It then asks VoiceRoomApi for owner info and the member count, and refreshes
 * the matching views when each callback returns. Taps on the follow, join, setting and icon views
 * go to a single WindowListener, while a tap on the header closes the window.
 */
package com.zennono.hula.live.voiceLive.window;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zennono.hula.area.AreaManager;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.data.VoiceRoomInfo;
import com.zennono.hula.core.db.mgt.LevelDBManager;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.utils.ApolloUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.live.R;
import com.zennono.hula.live.voiceLive.VoiceLiveManager;
import com.zennono.hula.live.voiceLive.VoiceRoomApi;
import com.zennono.hula.live.voiceLive.tools.VoiceRoomViews;

public class VoiceRoomInfoWindow extends VoiceRoomWindow implements View.OnClickListener {

    private TextView mRoomNameView;
    private TextView mUserLevelView;
    private TextView mRoomIdView;
    private TextView mRoomMemberView;
    private TextView mRoomRegionView;
    private ProgressBar mProgressView;
    private TextView mExperienceView;
    private TextView mRoomLevelView;
    private TextView mRoomSignatureTv;
    private View     mRoomSignatureView;
    private View mFollowButton;
    private ImageView mFollowImageView;
    private TextView mFollowTextView;
    private View mJoinButton;
    private ImageView mJoinImageView;
    private TextView mJoinTextView;
    private View mSettingButton;

    private ImageView mRoomIconView;

    /**
     * May stay null: every click branch checks it, so taps made before setListener are ignored.
     */
    private WindowListener mListener;

    public interface WindowListener {
        void onFollowButtonClick();

        void onJoinButtonClick();

        void onSettingButtonClick();

        /**
         * Receives the tapped icon view itself, so the listener can use it as an anchor or read
         * its position.
         */
        void onAvatarButtonClick(View view);
    }

    public VoiceRoomInfoWindow(@NonNull Context context) {
        super(context, R.layout.window_voice_room_info_layout);
        mRoomNameView = (TextView) findView(R.id.voice_room_info_name_tv);
        mUserLevelView = (TextView) findView(R.id.voice_room_info_user_level_tv);
        mRoomIdView = (TextView) findView(R.id.voice_room_info_id_tv);
        mRoomMemberView = (TextView) findView(R.id.voice_room_info_member_tv);
        mRoomRegionView = (TextView) findView(R.id.voice_room_info_region_tv);
        mProgressView = (ProgressBar) findView(R.id.voice_room_info_progress_pb);
        mExperienceView = (TextView) findView(R.id.voice_room_info_experience_tv);
        mRoomLevelView = (TextView) findView(R.id.voice_room_info_level_tv);
        mRoomSignatureTv = (TextView) findView(R.id.voice_room_signature_tv);
        mRoomSignatureView = findView(R.id.voice_room_info_experience_view);
        mFollowButton = findView(R.id.voice_room_follow_view);
        mFollowImageView = (ImageView) findView(R.id.voice_room_follow_iv);
        mFollowTextView = (TextView) findView(R.id.voice_room_follow_tv);
        mJoinButton = findView(R.id.voice_room_join_view);
        mJoinImageView = (ImageView) findView(R.id.voice_room_join_iv);
        mJoinTextView = (TextView) findView(R.id.voice_room_join_tv);
        mSettingButton = findView(R.id.voice_room_setting_view);
        mRoomIconView = (ImageView) findView(R.id.voice_room_info_icon_iv);

        // Flips the progress bar around its vertical axis in right-to-left layouts, so the fill
        // grows from the side where reading starts.
        mProgressView.setRotationY(ApolloUtils.isRtl() ? 180.f : 0.f);

        // The header and these four views all share this class's onClick, which tells them apart
        // by view id.
        findView(R.id.voice_room_info_header_view).setOnClickListener(this);
        mRoomIconView.setOnClickListener(this);
        mFollowButton.setOnClickListener(this);
        mJoinButton.setOnClickListener(this);
        mSettingButton.setOnClickListener(this);
        // Lets a long room description scroll inside its text view instead of being cut off.
        mRoomSignatureTv.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    /**
     * The owner sees the experience bar, experience text and room level, and the plain user level
     * is hidden. Any other viewer sees only the user level. GONE also removes the hidden views
     * from the layout.
     */
    private void updateViewState() {
        int ownerId = VoiceLiveManager.getInstance().getOwner();
        if (ownerId == AppData.getUid()) {
            mUserLevelView.setVisibility(View.GONE);
            mProgressView.setVisibility(View.VISIBLE);
            mExperienceView.setVisibility(View.VISIBLE);
            mRoomLevelView.setVisibility(View.VISIBLE);
        } else {
            mUserLevelView.setVisibility(View.VISIBLE);
            mProgressView.setVisibility(View.GONE);
            mExperienceView.setVisibility(View.GONE);
            mRoomLevelView.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the owner from the user cache and leaves every view unchanged while the owner is not
     * cached yet. updateInfo calls it again once the owner info request returns data.
     */
    private void updateUserInfo() {
        int ownerId = VoiceLiveManager.getInstance().getOwner();
        UserObject user = Cache.getUserRepository().get(ownerId);
        if (user != null) {
            if (ownerId == AppData.getUid()) {
                mRoomRegionView.setText(AreaManager.getName(user.getRegion(), true));

                // Max experience for the current level. When the lookup gives zero or less, the
                // user's own experience becomes the max: for example a lookup of 0 with 350
                // experience gives max 350 and progress 350, so the bar is full and the text shows
                // 350 against 350.
                int exp = LevelDBManager.getInstance().getExp(user.getLevel());
                if (exp <= 0) {
                    exp = user.getExp();
                }
                mProgressView.setMax(exp);
                mProgressView.setProgress(user.getExp());
                mExperienceView.setText(StringUtils.format(R.string.percent_content, String.valueOf(user.getExp()),
                        String.valueOf(exp)));
                mRoomLevelView.setText(StringUtils.format(R.string.level_number, user.getLevel()));
            } else {
                mRoomRegionView.setText(AreaManager.getName(user.getRegion(), true));
                mUserLevelView.setText(StringUtils.format(R.string.level_number, user.getLevel()));
            }
        }
    }

    /**
     * Does nothing when the manager has no room info. The icon is requested with the "_256x256"
     * suffix.
     */
    private void updateRoomInfo() {
        VoiceRoomInfo info = VoiceLiveManager.getInstance().getRoomInfo();
        if (info != null) {
            ImageLoader.loadLive(getContext(), info.getIcon(), "_256x256", mRoomIconView);
            mRoomNameView.setText(info.getTitle());
            mRoomIdView.setText(StringUtils.format(R.string.voice_room_info_id, info.getRoomId()));
            VoiceRoomViews.setVoiceRoomDesc(mRoomSignatureView, mRoomSignatureTv, info.getContent());
        }
    }

    private void updateMemberCount(int count) {
        mRoomMemberView.setText(StringUtils.format(R.string.voice_room_info_member, String.valueOf(count)));
    }

    /**
     * There are three cases. The owner gets only the settings button. A viewer who has joined gets
     * only the join button, labelled to quit. A viewer who has not joined gets follow and join,
     * with the follow heart and text set by the follow state. Ownership here comes from the room
     * info, while the other update methods use VoiceLiveManager.getOwner().
     */
    private void updateButtonState() {
        VoiceRoomInfo info = VoiceLiveManager.getInstance().getRoomInfo();
        if (info != null) {
            if (info.getOwner() == AppData.getUid()) {
                // 是房主
                mSettingButton.setVisibility(View.VISIBLE);
                mFollowButton.setVisibility(View.GONE);
                mJoinButton.setVisibility(View.GONE);
            } else {
                mSettingButton.setVisibility(View.GONE);
                if (info.isJoin()) {
                    // 已加入房间
                    mFollowButton.setVisibility(View.GONE);
                    mJoinButton.setVisibility(View.VISIBLE);
                    mJoinImageView.setImageResource(R.drawable.voice_room_joined_head);
                    mJoinTextView.setText(R.string.voice_room_quit_btn);
                } else {
                    // 未加入房间
                    mFollowButton.setVisibility(View.VISIBLE);
                    mJoinButton.setVisibility(View.VISIBLE);
                    mJoinImageView.setImageResource(R.drawable.live_room_member_normal);
                    mJoinTextView.setText(R.string.voice_room_join_btn);
                    if (info.isFollow()) {
                        // 已关注
                        mFollowImageView.setImageResource(R.drawable.voice_room_followed_heart);
                        mFollowTextView.setText(R.string.voice_room_followed_button);
                    } else {
                        // 未关注
                        mFollowImageView.setImageResource(R.drawable.voice_room_unfollowed_heart);
                        mFollowTextView.setText(R.string.voice_room_follow_button);
                    }
                }
            }
        }
    }

    /**
     * The first pass uses whatever is held locally, so the window is filled at once. The
     * owner-info callback ignores status and only redraws the owner views when it gets non-null
     * info. The member count keeps its old text until its callback arrives, and that callback
     * updates it whatever the status.
     */
    public void updateInfo() {
        updateRoomInfo();
        updateViewState();
        updateUserInfo();
        updateButtonState();

        VoiceRoomApi.getOwnerInfo((status, info) -> {
            if (info != null) {
                updateViewState();
                updateUserInfo();
            }
        });

        VoiceRoomApi.getRoomMember((status, count) -> updateMemberCount(count));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.voice_room_info_header_view) {
            // Closing from the header does not notify the listener.
            dismiss();
        } else if (id == R.id.voice_room_follow_view) {
            if (mListener != null) {
                mListener.onFollowButtonClick();
            }
        } else if (id == R.id.voice_room_join_view) {
            if (mListener != null) {
                mListener.onJoinButtonClick();
            }
        } else if (id == R.id.voice_room_setting_view) {
            if (mListener != null) {
                mListener.onSettingButtonClick();
            }
        } else if (id == R.id.voice_room_info_icon_iv) {
            if (mListener != null) {
                mListener.onAvatarButtonClick(v);
            }
        }
    }

    public void setListener(WindowListener listener) {
        mListener = listener;
    }
}
