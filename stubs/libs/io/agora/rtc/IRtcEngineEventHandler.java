/*
 * Stands in for io.agora.rtc.IRtcEngineEventHandler of the Agora SDK (a voice/video cloud and
 * device), called members only: the engine's events (see RtcEngine, whose channel's users come
 * from the stand-in's cloud). No audio or video is sent.
 */
package io.agora.rtc;

/**
 * Engine events; each does nothing unless overridden.
 */
public abstract class IRtcEngineEventHandler {

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }

    public void onClientRoleChanged(int oldRole, int newRole) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onUserMuteAudio(int uid, boolean muted) {
    }

    public void onUserMuteVideo(int uid, boolean muted) {
    }

    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
    }

    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
    }

    public void onAudioMixingFinished() {
    }

    public void onAudioRouteChanged(int routing) {
    }

    public static class AudioVolumeInfo {
        public int uid;
        public int volume;
    }

    /**
     * Empty here; the SDK's RtcStats carries call statistics such as duration and bytes sent.
     */
    public static class RtcStats {
    }
}
