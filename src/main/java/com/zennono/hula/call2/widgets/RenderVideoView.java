/*
 * One tile of a group call. It shows the user's avatar, with a mask when the user is not a member,
 * or a video surface from RtcManager bound to the local camera or a remote stream. The view tag
 * holds the user id, and the member and video flags decide the speaker indicator and whether a
 * click can enlarge the tile.
 */
package com.zennono.hula.call2.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.zennono.hula.call.R;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.ui.widgets.SquareFrameLayout;
import com.zennono.hula.rtc.RtcManager;

public class RenderVideoView extends SquareFrameLayout {

    private View mMaskView;
    private View mTrumpetView;
    private ImageView mAvatarView;
    private boolean mMember;
    private boolean mVideo;
    private SurfaceView mVideoView;

    public RenderVideoView(@NonNull Context context) {
        super(context);
    }

    public RenderVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RenderVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RenderVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mAvatarView = findViewById(R.id.group_call_user_avatar_iv);
        mMaskView = findViewById(R.id.group_call_user_mask_view);
        mTrumpetView = findViewById(R.id.group_call_audio_trumpet_view);
    }

    /**
     * Created once per tile and reused until removeSurfaceView drops it.
     */
    private SurfaceView getSurfaceView() {
        if (mVideoView == null) {
            mVideoView = RtcManager.getRenderView();
            mVideoView.setId(R.id.call_group_render_view);
            addView(mVideoView);
        }
        return mVideoView;
    }

    /**
     * Clearing the reference makes the next getSurfaceView fetch and add a new render view.
     */
    public void removeSurfaceView() {
        if (mVideoView != null) {
            removeView(mVideoView);
            mVideoView = null;
        }
    }

    public void updateVolume(int volume) {
        // The speaker indicator shows only for a member with no video whose volume is above zero.
        if (mMember && !mVideo && volume > 0) {
            mTrumpetView.setVisibility(VISIBLE);
        } else {
            mTrumpetView.setVisibility(GONE);
        }
    }

    public void updateView(int uid, boolean memberState, boolean videoState) {
        setTag(uid);
        mMember = memberState;
        mVideo = videoState;
        // Not a member: avatar plus mask. Member without video: avatar only. Otherwise the video
        // path, which hides both.
        if (!mMember) {
            mAvatarView.setVisibility(VISIBLE);
            mMaskView.setVisibility(VISIBLE);
            removeSurfaceView();
            loadUserAvatar(uid);
        } else if (!mVideo) {
            mAvatarView.setVisibility(VISIBLE);
            mMaskView.setVisibility(GONE);
            removeSurfaceView();
            loadUserAvatar(uid);
        } else {
            updateVideo(uid);
        }
    }

    public void loadUserAvatar(int uid) {
        UserObject userObject = Cache.getUserRepository().get(uid);
        if (userObject != null) {
            // The "_256x256" suffix is passed through to ImageLoader. Nothing loads when the user
            // is not cached, so the previous image stays.
            ImageLoader.loadAvatar(getContext(), userObject.getAvatarUrl(), "_256x256", mAvatarView);
        }
    }

    public void updateVideo(int uid) {
        setTag(uid);
        mMember = true;
        mVideo = true;
        mAvatarView.setVisibility(GONE);
        mMaskView.setVisibility(GONE);
        SurfaceView videoView = getSurfaceView();
        videoView.setVisibility(VISIBLE);
        // The user's own id gets the local camera with preview started. Unbinding first moves the
        // local stream off any surface it was on. Any other id is bound as a remote stream.
        if (uid == AppData.getUid()) {
            RtcManager.unBindLocalVideo();
            RtcManager.bindLocalVideo(videoView);
            RtcManager.startPreview();
        } else {
            RtcManager.bindRemoteVideo(videoView, uid);
        }
    }

    public boolean canScreen() {
        return mMember && mVideo;
    }

    /**
     * Tag 0 is what RenderVideoLayout treats as no user. The surface and visibility are left to
     * the caller.
     */
    public void clearData() {
        setTag(0);
        mMember = false;
        mVideo = false;
    }

}
