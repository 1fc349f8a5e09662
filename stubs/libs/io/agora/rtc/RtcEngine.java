/*
 * Stands in for io.agora.rtc.RtcEngine of the Agora SDK (a voice/video cloud and device): a small
 * working replacement, called members only. One engine in this process keeps its settings; joining
 * a channel opens a session with the stand-in's cloud (io.agora.AgoraCloud, served by the backend
 * stand-in), which tells the engine and the other users in the channel (another user's app, a
 * test's second user) of each other's joining, leaving and muting, whatever their role. No audio
 * or video is sent; role changes and audio routes are reported by the engine itself.
 */
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import io.agora.AgoraCloud;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.io.File;

import org.json.JSONObject;

public class RtcEngine implements AgoraCloud.Listener {
    private static final int ERR_FAILED = -1;
    private static final int ERR_INVALID_ARGUMENT = -2;
    private static final int ERR_NOT_READY = -3;
    private static final int ERR_REFUSED = -5;
    private static final int ROLE_AUDIENCE = 2;
    private static final int ROUTE_EARPIECE = 1;
    private static final int ROUTE_SPEAKERPHONE = 3;

    private static RtcEngine sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final IRtcEngineEventHandler mEventHandler;
    private String mChannel;
    /** The session in mChannel. */
    private volatile AgoraCloud mCloud;
    private int mClientRole = ROLE_AUDIENCE;
    private int mChannelProfile;
    private int mAudioProfile;
    private int mAudioScenario;
    private VideoEncoderConfiguration mVideoConfiguration;
    private boolean mCameraAutoFocusFace;
    private boolean mSpeakerphone;
    private boolean mInEarMonitoring;
    private boolean mAudioEnabled = true;
    private boolean mVideoEnabled;
    private boolean mPreviewing;
    private boolean mFrontCamera = true;
    private boolean mLocalAudioMuted;
    private boolean mLocalVideoMuted;
    private int mVolumeIndicationInterval;
    private VideoCanvas mLocalCanvas;
    private VideoCanvas mRemoteCanvas;
    private String mMixingFile;
    private boolean mMixingPaused;
    private int mMixingVolume = 100;

    private RtcEngine(IRtcEngineEventHandler eventHandler) {
        mEventHandler = eventHandler;
    }

    /**
     * One engine per process: a later create answers the engine already made.
     */
    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        if (sInstance == null) {
            sInstance = new RtcEngine(handler);
        }
        return sInstance;
    }

    /**
     * The engine leaves its channel as it goes.
     */
    public static synchronized void destroy() {
        if (sInstance != null) {
            sInstance.leaveChannel();
            sInstance = null;
        }
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public void setChannelProfile(int profile) {
        mChannelProfile = profile;
    }

    public void setAudioProfile(int profile, int scenario) {
        mAudioProfile = profile;
        mAudioScenario = scenario;
    }

    public void setVideoEncoderConfiguration(VideoEncoderConfiguration configuration) {
        mVideoConfiguration = configuration;
    }

    public void setCameraAutoFocusFaceModeEnabled(boolean enabled) {
        mCameraAutoFocusFace = enabled;
    }

    public void setDefaultAudioRoutetoSpeakerphone(boolean speakerphone) {
        mSpeakerphone = speakerphone;
    }

    public void enableInEarMonitoring(boolean enabled) {
        mInEarMonitoring = enabled;
    }

    public void enableAudio() {
        mAudioEnabled = true;
    }

    public void disableAudio() {
        mAudioEnabled = false;
    }

    public void enableVideo() {
        mVideoEnabled = true;
    }

    public void disableVideo() {
        mVideoEnabled = false;
    }

    public int joinChannel(String token, String channelName, String optionalInfo, int uid) {
        if (channelName == null || channelName.isEmpty()) {
            return ERR_INVALID_ARGUMENT;
        }
        if (mChannel != null) {
            return ERR_REFUSED;
        }
        // token and optionalInfo are ignored here, where the SDK sends the token to its servers to
        // admit the user.
        AgoraCloud cloud = AgoraCloud.open("op", "join", "channel", channelName, "uid", uid,
                "audioMuted", mLocalAudioMuted, "videoMuted", mLocalVideoMuted);
        if (cloud == null) {
            return ERR_FAILED;
        }
        mChannel = channelName;
        mCloud = cloud;
        cloud.listen(this);
        return 0;
    }

    public int leaveChannel() {
        if (mChannel != null) {
            mChannel = null;
            mMixingFile = null;
            AgoraCloud cloud = mCloud;
            mCloud = null;
            if (!cloud.send("op", "leave")) {
                mHandler.post(() -> mEventHandler.onLeaveChannel(new IRtcEngineEventHandler.RtcStats()));
            }
        }
        return 0;
    }

    /**
     * The channel's events; onLeaveChannel also comes after the engine has let go of the session.
     */
    @Override
    public void onEvent(AgoraCloud cloud, JSONObject e) {
        String event = e.optString("event");
        int uid = e.optInt("uid");
        if (event.equals("leaveChannel")) {
            mHandler.post(() -> mEventHandler.onLeaveChannel(new IRtcEngineEventHandler.RtcStats()));
            return;
        }
        if (cloud != mCloud) {
            return;
        }
        switch (event) {
            case "joinChannelSuccess":
                // elapsed is always 0 here, where the SDK gives the milliseconds since joining.
                mHandler.post(() -> mEventHandler.onJoinChannelSuccess(e.optString("channel"), uid, 0));
                break;
            case "userJoined":
                mHandler.post(() -> mEventHandler.onUserJoined(uid, 0));
                break;
            case "userOffline":
                mHandler.post(() -> mEventHandler.onUserOffline(uid, e.optInt("reason")));
                break;
            case "userMuteAudio":
                mHandler.post(() -> mEventHandler.onUserMuteAudio(uid, e.optBoolean("muted")));
                break;
            case "userMuteVideo":
                mHandler.post(() -> mEventHandler.onUserMuteVideo(uid, e.optBoolean("muted")));
                break;
            default:
                break;
        }
    }

    /**
     * The cloud gone: the engine is out of the channel, with no other user left to hear.
     */
    @Override
    public void onClosed(AgoraCloud cloud) {
        if (cloud == mCloud) {
            mCloud = null;
            mChannel = null;
        }
    }

    /**
     * In a channel a change of role is reported to the event handler.
     */
    public int setClientRole(int role) {
        int oldRole = mClientRole;
        mClientRole = role;
        if (mChannel != null && oldRole != role) {
            mHandler.post(() -> mEventHandler.onClientRoleChanged(oldRole, role));
        }
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        mLocalAudioMuted = muted;
        AgoraCloud cloud = mCloud;
        if (cloud != null) {
            cloud.send("op", "mute", "audio", muted);
        }
        return 0;
    }

    public void muteLocalVideoStream(boolean muted) {
        mLocalVideoMuted = muted;
        AgoraCloud cloud = mCloud;
        if (cloud != null) {
            cloud.send("op", "mute", "video", muted);
        }
    }

    /**
     * No sound is carried, so there is no stream to stop hearing.
     */
    public void muteRemoteAudioStream(int uid, boolean muted) {
    }

    public int setEnableSpeakerphone(boolean enabled) {
        if (mChannel == null) {
            return ERR_NOT_READY;
        }
        if (mSpeakerphone != enabled) {
            mSpeakerphone = enabled;
            mHandler.post(() -> mEventHandler.onAudioRouteChanged(enabled ? ROUTE_SPEAKERPHONE : ROUTE_EARPIECE));
        }
        return 0;
    }

    public boolean isSpeakerphoneEnabled() {
        return mSpeakerphone;
    }

    public void switchCamera() {
        mFrontCamera = !mFrontCamera;
    }

    /**
     * smooth is ignored and onAudioVolumeIndication is never raised here, unlike the SDK, which
     * reports speakers every interval milliseconds.
     */
    public void enableAudioVolumeIndication(int interval, int smooth) {
        mVolumeIndicationInterval = interval;
    }

    /**
     * The canvas is only kept here; the SDK draws the camera into its view.
     */
    public void setupLocalVideo(VideoCanvas canvas) {
        mLocalCanvas = canvas;
    }

    public void setupRemoteVideo(VideoCanvas canvas) {
        mRemoteCanvas = canvas;
    }

    /**
     * Only a flag here; the SDK starts the camera preview.
     */
    public void startPreview() {
        mPreviewing = true;
    }

    public void stopPreview() {
        mPreviewing = false;
    }

    /**
     * Takes a readable local file; nothing is played, so it never finishes by itself.
     */
    public int startAudioMixing(String filePath, boolean loopback, boolean replace, int cycle) {
        if (filePath == null || !new File(filePath).canRead()) {
            return ERR_FAILED;
        }
        mMixingFile = filePath;
        mMixingPaused = false;
        return 0;
    }

    public int stopAudioMixing() {
        mMixingFile = null;
        return 0;
    }

    public int pauseAudioMixing() {
        if (mMixingFile == null) {
            return ERR_FAILED;
        }
        mMixingPaused = true;
        return 0;
    }

    public int resumeAudioMixing() {
        if (mMixingFile == null) {
            return ERR_FAILED;
        }
        mMixingPaused = false;
        return 0;
    }

    public int adjustAudioMixingVolume(int volume) {
        if (volume < 0 || volume > 100) {
            return ERR_INVALID_ARGUMENT;
        }
        mMixingVolume = volume;
        return 0;
    }
}
