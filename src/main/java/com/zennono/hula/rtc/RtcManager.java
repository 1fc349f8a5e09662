/*
 * Keeps one process-wide Agora RtcEngine in static fields and tags it with the setup that built
 * it: call, game voice or live. Each create method rebuilds the engine only when none exists or
 * its type differs, and it calls destroyEngine first, so switching setups replaces the engine
 * instead of adding a second one. Every other method is a thin wrapper: it does nothing when no
 * engine exists, catches and prints any exception, and reports failure as -1, false or nothing. An
 * engine must be created before channel, view, preview or mixing calls have any effect.
 */
package com.zennono.hula.rtc;

import android.view.SurfaceView;
import android.view.View;

import com.zennono.hula.core.App;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.Config;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

public class RtcManager {

    public static final int TYPE_CALL = 1;
    public static final int TYPE_LIVE = 2;
    public static final int TYPE_GAME = 3;

    /**
     * Single shared engine. A null value means none is active, and every wrapper checks this
     * before using it.
     */
    private static RtcEngine sRtcEngine;
    /**
     * Holds one of the three TYPE constants while an engine exists, and is reset to 0 by
     * destroyEngine.
     */
    private static int sEngineType;

    /**
     * True only when an engine exists and was built for a different type. For example, with a call
     * engine active, TYPE_GAME gives true; with no engine, any value gives false.
     */
    public static boolean conflicting(int value) {
        return sRtcEngine != null && sEngineType != value;
    }

    /**
     * Returns 0 when no engine exists, so callers can tell "no engine" apart from the three type
     * constants even if sEngineType was never reset.
     */
    public static int getEngineTypo() {
        return sRtcEngine == null ? 0 : sEngineType;
    }

    /**
     * 创建音视频通话引擎
     */
    public static void createCallEngine(IRtcEngineEventHandler eventHandler) {
        // An existing call engine is reused untouched, so the event handler passed on a repeated
        // call is never attached. Any other engine is destroyed first.
        if(sRtcEngine == null || sEngineType != TYPE_CALL) {
            destroyEngine();
            try {
                // If create throws, sRtcEngine stays null from destroyEngine. If a later setup
                // step throws, the engine is kept but its type stays 0, so the next create call of
                // any type rebuilds it.
                sRtcEngine = RtcEngine.create(App.getContext(), Config.getAgoraAppId(), eventHandler);
                sRtcEngine.setChannelProfile(0);
                sRtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(
                        VideoEncoderConfiguration.VD_480x360,
                        VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_24,
                        0,
                        VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT));
                sRtcEngine.setCameraAutoFocusFaceModeEnabled(true);
                sRtcEngine.setDefaultAudioRoutetoSpeakerphone(true);
                sRtcEngine.enableInEarMonitoring(true);
                // The type is recorded only after every setup step has succeeded.
                sEngineType = TYPE_CALL;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 创建游戏语音引擎
     */
    public static void createGameEngine(IRtcEngineEventHandler eventHandler) {
        if(sRtcEngine == null || sEngineType != TYPE_GAME) {
            destroyEngine();
            try {
                // The game setup uses the second app id from Config and is audio-only: video is
                // disabled and audio explicitly enabled.
                sRtcEngine = RtcEngine.create(App.getContext(), Config.getAgoraAppId2(), eventHandler);
                sRtcEngine.setChannelProfile(2);
                sRtcEngine.setDefaultAudioRoutetoSpeakerphone(true);
                sRtcEngine.enableInEarMonitoring(true);
                sRtcEngine.disableVideo();
                sRtcEngine.enableAudio();
                sEngineType = TYPE_GAME;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 创建开播引擎
     */
    public static void createLiveEngine(IRtcEngineEventHandler eventHandler) {
        if(sRtcEngine == null || sEngineType != TYPE_LIVE) {
            destroyEngine();
            try {
                // The live setup uses the third app id from Config, sets an audio profile and is
                // also audio-only.
                sRtcEngine = RtcEngine.create(App.getContext(), Config.getAgoraAppId3(), eventHandler);
                sRtcEngine.setChannelProfile(1);
                sRtcEngine.setAudioProfile(5, 1);
                sRtcEngine.setDefaultAudioRoutetoSpeakerphone(true);
                sRtcEngine.disableVideo();
                sRtcEngine.enableAudio();
                sEngineType = TYPE_LIVE;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 关闭（或开启）录音采集，即停止（或继续）传输本地音频流
     * @param value
     * @return  0 表示方法调用成功，<0 表示方法调用失败；调用成功后，本地的音频流不再向网络上传输
     */
    public static int muteLocalAudio(boolean value) {
        try {
            if (sRtcEngine != null) {
                // Passes the SDK's own result through. A value of 0 means success and a negative
                // value means an SDK failure.
                return sRtcEngine.muteLocalAudioStream(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Here -1 covers both "no engine" and a caught exception, so callers can't tell these
        // apart from SDK errors below 0.
        return -1;
    }

    /**
     * 停止发送（或继续发送）本地视频流，即该方法不影响摄影头的捕获状态
     * @param value
     */
    public static void muteLocalVideo(boolean value) {
        try {
            if (sRtcEngine != null) {
                sRtcEngine.muteLocalVideoStream(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止（或继续）订阅某个远端音频流。当收到 onUserJoined 回调时，可以通过这个方法把对应 uid 的音频流取消订阅
     * @param uid
     * 要操作（停止或继续订阅）的用户 uid
     * @param value
     */
    public static void muteRemoteAudio(int uid, boolean value) {
        try {
            if (sRtcEngine != null) {
                sRtcEngine.muteRemoteAudioStream(uid, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置外放(扬声器)
     * @param value
     * 是否启用扬声器
     * @return
     * 0 表示方法调用成功，<0 表示方法调用失败
     */
    public static int setSpeakerphone(boolean value) {
        try {
            if (sRtcEngine != null) {
                return sRtcEngine.setEnableSpeakerphone(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Same -1 convention as muteLocalAudio: a missing engine or exception looks like an SDK
        // failure.
        return -1;
    }

    /**
     * 是否处于扬声器模式
     * @return true 扬声器模式; false 听筒模式
     */
    public static boolean isSpeakerphone() {
        try {
            if (sRtcEngine != null) {
                return sRtcEngine.isSpeakerphoneEnabled();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With no engine this returns false, which callers can't tell apart from an engine in
        // earpiece mode.
        return false;
    }

    /**
     * 切换前置/后置摄像头
     */
    public static void toggleCamera() {
        try {
            if (sRtcEngine != null) {
                sRtcEngine.switchCamera();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 该方法允许 SDK 定期向应用程序反馈当前谁在说话以及说话者的音量
     * @param interval
     * 指定说话者音量提示的时间间隔，单位为毫秒。<=0 表示关闭音量提示
     */
    public static void enableAudioIndication(int interval) {
        try {
            if (sRtcEngine != null) {
                // A positive interval enables reports with a second argument of 3, while zero or
                // below passes (0, 0) to switch them off. For example, 200 gives (200, 3) and -5
                // gives (0, 0).
                if(interval > 0){
                    sRtcEngine.enableAudioVolumeIndication(interval, 3);
                }else {
                    sRtcEngine.enableAudioVolumeIndication(0, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 启用视频模块
     */
    public static void enableVideo() {
        try {
            if (sRtcEngine != null) {
                sRtcEngine.enableVideo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 禁用视频模块
     */
    public static void disableVideo() {
        try {
            if (sRtcEngine != null) {
                sRtcEngine.disableVideo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 启用音频模块
     */
    public static void enableAudio() {
        try {
            if (sRtcEngine != null) {
                sRtcEngine.enableAudio();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 禁用音频模块
     */
    public static void disableAudio() {
        try {
            if (sRtcEngine != null) {
                sRtcEngine.disableAudio();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建渲染视图
     * @return
     * 返回 SurfaceView 类的一个实例
     */
    public static SurfaceView getRenderView() {
        // This needs no engine and has no try block, so any SDK failure propagates to the caller,
        // unlike the other wrappers.
        SurfaceView view = RtcEngine.CreateRendererView(App.getContext());
        view.setVisibility(View.VISIBLE);
        return view;
    }

    /**
     * 设置本地视图
     */
    public static void bindLocalVideo(SurfaceView view) {
        try {
            // A null view is skipped silently instead of clearing local video; unBindLocalVideo is
            // the way to detach. The local canvas uses uid 0.
            if (sRtcEngine != null && view != null) {
                sRtcEngine.setupLocalVideo(new VideoCanvas(view, 1, 0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭本地视图(传入null)
     */
    public static void unBindLocalVideo() {
        try {
            if (sRtcEngine != null) {
                // Passing a null view through the same canvas form detaches the local render
                // target.
                sRtcEngine.setupLocalVideo(new VideoCanvas(null, 1, 0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 启用远端视频与视图
     * @param view
     * SurfaceView视图
     * @param uid
     * 远程用户ID
     */
    public static void bindRemoteVideo(SurfaceView view, int uid) {
        try {
            if (sRtcEngine != null && view != null) {
                // The remote canvas carries the remote user's uid, so each remote stream needs its
                // own view and call. A null view is skipped.
                sRtcEngine.setupRemoteVideo(new VideoCanvas(view, 1, uid));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 启用预览，预览本地视频流（又名启动本地视频预览 ）
     */
    public static void startPreview() {
        try {
            if (sRtcEngine != null) {
                // Stopping first makes repeated calls restart the preview instead of depending on
                // whether it is already running.
                sRtcEngine.stopPreview();
                sRtcEngine.startPreview();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 禁用预览，停止预览本地视频流
     */
    public static void stopPreview() {
        try {
            if (sRtcEngine != null) {
                sRtcEngine.stopPreview();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 混音文件
     * @param filePath
     * SD 卡上文件的绝对路径或设备相关的路径，不支持 in memory 播放
     * @return
     * true: 播放混音文件成功后，收到本地回调; false: 调用失败
     */
    public static boolean startAudioMixing(String filePath) {
        boolean result = false;
        try {
            if (sRtcEngine != null) {
                // Any mix already playing is stopped before the new file starts, so at most one
                // mix plays at a time.
                sRtcEngine.stopAudioMixing();
                // Returns true only when the SDK returns 0. Both a missing engine and an exception
                // give false.
                result = sRtcEngine.startAudioMixing(filePath, false, false, 1) == 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 停止播放音乐文件及混音。该方法要在频道内调用才能生效
     * @return
     * true: 停止播放混音文件，收到本地回调; false: 调用失败
     */
    public static boolean stopAudioMixing() {
        boolean result = false;
        try {
            if (sRtcEngine != null) {
                result = sRtcEngine.stopAudioMixing() == 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 暂停伴奏
     * @return
     * true: 暂停混音成功后，收到本地回调; false: 调用失败
     */
    public static boolean pauseAudioMixing() {
        boolean result = false;

        try {
            if (sRtcEngine != null) {
                result = sRtcEngine.pauseAudioMixing() == 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 继续播放混音
     * @return
     * true：继续播放混音文件，收到本地回调; false: 调用失败
     */
    public static boolean resumeAudioMixing() {
        boolean result = false;
        try {
            if (sRtcEngine != null) {
                result = sRtcEngine.resumeAudioMixing() == 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 调节音乐混音音量
     * @return
     * true: SDK 收到调整音量请求; false: 调用失败
     */
    public static boolean setAudioMixingVolume(int volume) {
        boolean result = false;

        try {
            if (sRtcEngine != null) {
                // The volume is passed through unchecked; its accepted range is left to the SDK.
                result = sRtcEngine.adjustAudioMixingVolume(volume) == 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 角色切换
     * @param role
     * 切换后的用户角色
     * Constants.CLIENT_ROLE_BROADCASTER 直播主播
     * Constants.CLIENT_ROLE_AUDIENCE 直播观众
     */
    public static boolean setClientRole(int role) {
        boolean result = false;

        try {
            if (sRtcEngine != null) {
                // The role value goes straight to the SDK, and the method reports true only for an
                // SDK result of 0.
                result = sRtcEngine.setClientRole(role) == 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 加入一个频道，此方法使本地加入频道，并发布本地音/视频流, 如正在通话中切换为 其他频道
     * @param channelId
     * 唯一频道名
     */
    public static void joinChannel(String channelId) {
        try {
            if (channelId != null && sRtcEngine != null) {
                // Leaving first lets the same call move from one channel to another. A null
                // channel id is ignored entirely, so it does not leave either.
                sRtcEngine.leaveChannel();
                // Joins with the local uid from AppData. The token and extra-info arguments are
                // passed as null.
                sRtcEngine.joinChannel(null, channelId, null, AppData.getUid());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 离开频道
     */
    public static void leaveChannel() {
        try {
            if (sRtcEngine != null) {
                sRtcEngine.leaveChannel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 销毁引擎
     */
    public static void destroyEngine() {
        try {
            if (sRtcEngine != null) {
                // The static destroy releases the SDK engine. The fields are cleared only after it
                // returns, so if it throws, the old reference and type are kept.
                RtcEngine.destroy();
                sRtcEngine = null;
                sEngineType = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
