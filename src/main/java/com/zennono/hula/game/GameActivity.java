/*
 * Connects a Cocos2d-x Lua game to the host app through one activity. Its static entry points take
 * a Lua script handler id, do their work on the UI thread, through the bound GameService
 * (IGameBridge) or through API requests, then call and release that handler on the GL thread with
 * a JSON string. Launch values come from the intent or saved state and live in static fields that
 * every entry point reads. Service events arrive through mCallback and go either to fixed Lua
 * global functions or to handlers stored in sCallbacks. onCreate must run first (it sets
 * sActivity), and bridged calls do nothing until the service connects and sets sServiceRunning.
 */
package com.zennono.hula.game;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.WindowManager;

import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.common.Language;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.db.model.IMExtendM;
import com.zennono.hula.core.tools.AudioPlayer;
import com.zennono.hula.core.tools.AudioPlayerListener;
import com.zennono.hula.core.tools.AudioRecorder;
import com.zennono.hula.core.tools.AudioRecorderListener;
import com.zennono.hula.core.tools.Logger;
import com.zennono.hula.core.tools.MediaManager;
import com.zennono.hula.core.tools.MoId;
import com.zennono.hula.core.tools.PathManager;
import com.zennono.hula.core.tools.Permissions;
import com.zennono.hula.core.ui.widgets.MessageDialog;
import com.zennono.hula.core.ui.widgets.RewardToast;
import com.zennono.hula.core.utils.ApolloUtils;
import com.zennono.hula.core.utils.FileUtils;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.platform.AdvertisingDialog;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation provided from platform to game
 */

public class GameActivity extends Cocos2dxActivity
        implements AudioPlayerListener, AudioRecorderListener, GameInputDialog.GameInputListener {
    private static final String TAG = "GameActivity";

    /**
     * Maps a callback key to the Lua handler waiting for a later answer. Keys are fixed names
     * ("game_pay", "show_input", "join_voice_channel", "enable_voice_channel") or a MoId made per
     * share or gauntlet. Saving under an existing key replaces the earlier handler, so only the
     * latest pending request with that key is answered; callbackLuaFunction removes each entry
     * once used.
     */
    private static Map<String, Integer> sCallbacks;
    private static AudioPlayer sAudioPlayer;
    private static AudioRecorder sAudioRecorder;
    /**
     * Read from "multipleTouch" in the game params; any value above zero enables multi-touch on
     * the GL surface in onCreate.
     */
    private static int sMultipleTouch;
    /**
     * moId of the clip last handed to the player, reported to Lua when playback finishes.
     */
    private static String sPlayingId;
    /**
     * Set to true only inside getClientInfo's UI-thread task; until then service events, lifecycle
     * notices and several entry points are not passed to Lua.
     */
    private static boolean sGameRunning;
    /**
     * True after onServiceConnected has registered mCallback, false after a disconnect; most
     * bridged calls check it before touching sGameBridge.
     */
    private static boolean sServiceRunning;
    /**
     * The live instance, set in onCreate and cleared at the end of onDestroy; static entry points
     * dereference it directly.
     */
    private static GameActivity sActivity;
    private static IGameBridge sGameBridge;

    /**
     * Launch values: getBundle fills them and onSaveInstanceState writes them back under the same
     * keys, so a re-created activity gets the same game, user and chat.
     */
    private static int sGameId;
    private static int sUserId;
    /**
     * Captured when recording starts and used when it finishes, so the voice message goes to the
     * room and member given at start.
     */
    private static String sRoomId;
    private static String sMember;
    private static String sSession;
    private static String sExtra;
    private static boolean sFighting;
    private static String sChatId;
    private static int sChatType;
    private static String sActivityInfo;
    private static String sGameParams;

    /**
     * Each dialog is created on first use, reused after that, and dismissed and nulled in
     * onDestroy.
     */
    private GameInputDialog mInputDialog;
    private ShareDialog mShareDialog;
    private MessageDialog mMessageDialog;
    private AdvertisingDialog mVideoDialog;
    private RewardToast mRewardToast;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Static state is prepared before super.onCreate, because getBundle and setGameParams set
        // the orientation and touch values used right after.
        Logger.error(TAG, "onCreate");
        sActivity = this;
        sAudioPlayer = new AudioPlayer(this);
        sAudioRecorder = new AudioRecorder(this);
        sCallbacks = new HashMap<>();
        // Must come before setGameParams, which parses sGameParams filled here.
        getBundle(savedInstanceState);
        setGameParams();
        // Any started GameService is asked to stop, then the activity binds with BIND_AUTO_CREATE
        // so the service is created for this binding if needed; mConnection then sets sGameBridge.
        Intent service = new Intent(GameActivity.this, GameService.class);
        stopService(service);
        bindService(service, mConnection, BIND_AUTO_CREATE);

        super.onCreate(savedInstanceState);
        super.setEnableVirtualButton(false);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Applied after super.onCreate so the GL surface view exists; sMultipleTouch comes from
        // the params parsed above.
        getGLSurfaceView().setMultipleTouchEnabled(sMultipleTouch > 0);
    }

    private void setGameParams() {
        // Empty or unparsable params leave sMultipleTouch at its current value and request no
        // orientation. optInt yields 0 for a missing key, which setOrientation treats as "no
        // change".
        if (!StringUtils.isEmpty(sGameParams)) {
            JSONObject json = JsonUtils.toJsonObj(sGameParams);
            if (json != null) {
                sMultipleTouch = json.optInt("multipleTouch");
                int orientation = json.optInt("orientation");
                setOrientation(orientation);
            }
        }
    }


    /**
     * Values of 0 or below keep the current orientation. 1 requests portrait and 2 landscape. Any
     * other positive value is passed as orientation - 1 straight to setRequestedOrientation; for
     * example 5 passes 4.
     */
    private void setOrientation(int orientation) {
        if (orientation > 0) {
            switch (orientation) {
                case 1:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                case 2:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                default:
                    setRequestedOrientation(orientation - 1);
                    break;
            }
        }
    }

    private void getBundle(Bundle savedInstanceState) {
        // A saved state takes priority over the intent, so a re-created activity keeps the values
        // it saved rather than re-reading the launch intent.
        if (savedInstanceState != null) {
            sUserId = savedInstanceState.getInt("uid");
            sSession = savedInstanceState.getString("session");
            sGameId = savedInstanceState.getInt("id");
            sExtra = savedInstanceState.getString("data");
            sFighting = savedInstanceState.getBoolean("fighting");
            sChatId = savedInstanceState.getString("chat_id");
            sChatType = savedInstanceState.getInt("chat_type");
            sActivityInfo = savedInstanceState.getString("activity");
            sGameParams = savedInstanceState.getString("params");
        } else {// Not the re-creating condition
            // Missing intent extras become 0, false or null.
            sUserId = getIntent().getIntExtra("uid", 0);
            sSession = getIntent().getStringExtra("session");
            sGameId = getIntent().getIntExtra("id", 0);
            sExtra = getIntent().getStringExtra("data");
            sFighting = getIntent().getBooleanExtra("fighting", false);
            sChatId = getIntent().getStringExtra("chat_id");
            sChatType = getIntent().getIntExtra("chat_type", 0);
            sActivityInfo = getIntent().getStringExtra("activity");
            sGameParams = getIntent().getStringExtra("params");
        }
        Logger.error(TAG, "getBundle", "UserId", sUserId,
                "GameId", sGameId, "Extra", sExtra, "Fighting", sFighting, "ChatId", sChatId, "ChatType", sChatType);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Keys must match those read in getBundle, or a re-created activity would lose the value.
        outState.putInt("uid", sUserId);
        outState.putString("session", sSession);
        outState.putInt("id", sGameId);
        outState.putString("data", sExtra);
        outState.putBoolean("fighting", sFighting);
        outState.putString("chat_id", sChatId);
        outState.putInt("chat_type", sChatType);
        outState.putString("activity", sActivityInfo);
        outState.putString("params", sGameParams);
        super.onSaveInstanceState(outState);
    }

    /**
     * Builds the dialog once as non-cancelable and replaces its text on each call; confirming
     * calls Cocos2dxHelper.terminateProcess, so the only way out is ending the process. Exceptions
     * while building or showing are printed and swallowed.
     */
    public void showSessionExpiredDialog(String tip) {
        try {
            if (mMessageDialog == null) {
                mMessageDialog = new MessageDialog(GameActivity.this);
                mMessageDialog.setCancelable(false);
            }

            mMessageDialog.setTitleText(R.string.hint);
            mMessageDialog.setContent(tip);
            mMessageDialog.setConfirmBtn(R.string.confirm);
            mMessageDialog.setOnDialogConfirmListener(Cocos2dxHelper::terminateProcess);

            mMessageDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts to the UI thread and then to the GL thread, where the Lua call must run. It sends
     * gameId, language, activity and params as one JSON object. If a put fails, the partial JSON
     * is still sent. The handler is released after this single call.
     */
    public static void gameStart(final int scriptHandler) {
        Logger.error(TAG, "gameStart");

        sActivity.runOnUiThread(() -> sActivity.runOnGLThread(() -> {
            JSONObject json = new JSONObject();
            try {
                json.put("gameId", sGameId);
                json.put("language", Language.getLanguage());
                json.put("activity", sActivityInfo);
                json.put("params", sGameParams);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(scriptHandler, json.toString());
            Cocos2dxLuaJavaBridge.releaseLuaFunction(scriptHandler);
        }));
    }

    /**
     * The JSON is built on the UI thread, where getMailCount makes its bridge call, and is then
     * delivered on the GL thread. fighting is sent as 1 or 0, and mailCount is 0 when the service
     * is not connected. sGameRunning is set after the reply is posted, so service events are
     * forwarded from this point on.
     */
    public static void getClientInfo(final int scriptHandler) {
        Logger.error(TAG, "getClientInfo");
        sActivity.runOnUiThread(() -> {
            JSONObject json = new JSONObject();
            try {
                json.put("language", Language.getLanguage());
                json.put("gameId", sGameId);
                json.put("uid", sUserId);
                json.put("session", sSession);
                json.put("extra", sExtra);
                json.put("mailCount", getMailCount());
                json.put("fighting", sFighting ? 1 : 0);
                json.put("activity", sActivityInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }

            GameActivity.sActivity.runOnGLThread(() -> {
                String back = json.toString();
                Logger.error(TAG, "getClientInfo");
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(scriptHandler, back);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(scriptHandler);
            });

            sGameRunning = true;
        });
    }

    /**
     * Returns 0 when the service is not connected or the remote call throws, so callers always get
     * a count.
     */
    private static int getMailCount() {
        if (sServiceRunning && sGameBridge != null) {
            try {
                return sGameBridge.getMailCount(sGameId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public static void clearMailMessage() {
        // sServiceRunning is checked on the caller's thread, while sGameBridge is checked again on
        // the UI thread because a disconnect can null it in between.
        if (sServiceRunning) {
            sActivity.runOnUiThread(() -> {
                if (sGameBridge != null) {
                    try {
                        sGameBridge.clearMailMessage(sGameId);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Sends fuid, content and follow (a boolean, true when follow > 0) as a user API request of
     * type 36. The reply's code and desc are passed to the handler on the GL thread.
     */
    public static void makeFriends(final int uid, final String content, final int follow,
                                   final int scriptHandler) {
        // Add game friends
        CommonGeneralReqData data = CommonGeneralReqData.newInstance();
        data.putInt("fuid", uid);
        data.putString("content", content);
        data.put("follow", follow > 0);
        API.userApi((code, resp) -> sActivity.runOnGLThread(() -> {
            String backStr = JsonUtils.buildJson("code", resp.getCode(), "desc", resp.getDesc()).toString();
            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(scriptHandler, backStr);
            Cocos2dxLuaJavaBridge.releaseLuaFunction(scriptHandler);
        }), (byte) 36, data);
    }

    public static void startPlayAudio(final String moId, final int scriptHandler) {
        // Without a service connection it returns without answering or releasing the handler.
        if (!sServiceRunning) {
            return;
        }
        // Only after Permissions.check passes: getTaskId gives the local path for the moId. An
        // existing file plays at once. Otherwise a download starts, and onDownloadResponse begins
        // playback when it succeeds.
        if (Permissions.check(sActivity, 1002, true)) {
            sActivity.runOnUiThread(() -> {
                try {
                    String filePath = sGameBridge.getTaskId(moId);
                    if (FileUtils.exists(filePath)) {
                        sPlayingId = moId;
                        sAudioPlayer.startPlay(filePath);
                    } else {
                        sGameBridge.startDownload(moId, filePath);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            });
        }
        // Past the service check the reply is always code 0, whatever the permission or playback
        // outcome.
        String backStr = JsonUtils.buildJson("code", 0).toString();
        sActivity.runOnGLThread(() -> {
            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(scriptHandler, backStr);
            Cocos2dxLuaJavaBridge.releaseLuaFunction(scriptHandler);
        });
    }

    public static void stopPlayAudio() {
        // The null check covers calls after onDestroy has cleared the player.
        sActivity.runOnUiThread(() -> {
            if (sAudioPlayer != null) {
                sAudioPlayer.stopPlay();
            }
        });
    }

    @Override
    public void onAudioPlayFinish(boolean error) {
        if (!sGameRunning) {
            return;
        }
        String backStr = JsonUtils.buildJson("moId", sPlayingId).toString();

        sActivity.runOnGLThread(() -> {
            Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onAudioPlayFinish", backStr);
        });
    }

    /**
     * Does nothing before getClientInfo has set sGameRunning. code becomes 1 only when the
     * permission check passes and a recorder exists. Room and member are stored on the UI thread
     * just before recording starts, so onAudioRecordFinish addresses the message to them.
     */
    public static void startRecordAudio(final String roomId, final String member, final int scriptHandler) {
        if (!sGameRunning) {
            return;
        }
        int code = 0;
        if (Permissions.check(sActivity, 1009, true)) {
            if (sAudioRecorder != null) {
                code = 1;
                sActivity.runOnUiThread(() -> {
                    sRoomId = roomId;
                    sMember = member;
                    String path = PathManager.getIMAudioPathName();
                    sAudioRecorder.startRecord(path);
                });
            }
        }

        String backStr = JsonUtils.buildJson("code", code).toString();
        sActivity.runOnGLThread(() -> {
            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(scriptHandler, backStr);
            Cocos2dxLuaJavaBridge.releaseLuaFunction(scriptHandler);
        });
    }


    public static void stopRecordAudio() {
        sActivity.runOnUiThread(() -> {
            if (sAudioRecorder != null) {
                // Ends a recording and leads to onAudioRecordFinish; onDestroy passes true
                // instead.
                sAudioRecorder.stopRecord(false);
            }
        });
    }

    @Override
    public void onAudioVolumeUpdated(int volume) {
        // Not used.
    }

    /**
     * Runs when stopRecordAudio ends the recording. Only a clip neither canceled nor too short is sent, as
     * message type 2 with its duration in the extend JSON.
     */
    @Override
    public void onAudioRecordFinish(boolean canceled, boolean tooShort) {
        if (canceled || tooShort) {// Nothing to send.
            return;
        }
        // The recording file's path travels in the photoPath argument with empty text, and the
        // room and member are those stored by startRecordAudio.
        IMExtendM extend = new IMExtendM();
        extend.setAudioTime(sAudioRecorder.getTime());
        sendMessage(2, sRoomId, sMember, "", sAudioRecorder.getPath(), extend.buildJson());
    }

    /**
     * Dropped without any error when the service is not connected; otherwise it is forwarded on
     * the UI thread.
     */
    public static void sendMessage(final int type, final String roomId, final String member, final String text,
                                   final String photoPath, final String extend) {
        if (sServiceRunning) {
            sActivity.runOnUiThread(() -> {
                try {
                    sGameBridge.sendMessage(type, roomId, member, text, photoPath, extend);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * The list is fetched through the bridge on the UI thread and its string is passed unchanged
     * to the handler on the GL thread. If the remote call throws, the handler is never called.
     */
    public static void getMessageList(final String chatId, final int fromId, final int count, final int handler) {
        if (!sGameRunning) {
            return;
        }
        sActivity.runOnUiThread(() -> {
            try {
                String back = sGameBridge.getMessageList(chatId, fromId, count);
                sActivity.runOnGLThread(() -> {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(handler, back);
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(handler);
                });
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        });
    }

    public static void openAdvertising() {
        // Only opens the dialog while connected, since confirming it goes through sGameBridge.
        if (sServiceRunning) {
            sActivity.runOnUiThread(() -> {
                sActivity.openVideoDialog();
            });
        }
    }

    /**
     * The listener is set again on every open. Confirming asks the service to show an
     * advertisement for this game. When the dialog raises onGetReward, a toast shows the reward,
     * the dialog is dismissed and nulled so the next open builds a new one, and a running game
     * gets luaGlobalOnAdvertisingEnd with successful 1.
     */
    private void openVideoDialog() {
        if (mVideoDialog == null) {
            mVideoDialog = new AdvertisingDialog(this);
        }
        mVideoDialog.setListener(new AdvertisingDialog.OnDialogListener() {
            @Override
            public void onConfirmWatch() {
                try {
                    sGameBridge.openAdvertising(sGameId);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onGetReward(String reward) {
                showRewardToast(reward);
                dismissVideoDialog();
                if (sGameRunning) {
                    Logger.error(TAG, "onGetReward");
                    sActivity.runOnGLThread(() -> {
                        String backStr = JsonUtils.buildJson("successful", 1).toString();
                        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("luaGlobalOnAdvertisingEnd", backStr);
                    });
                }
            }
        });
        mVideoDialog.show();
    }

    private void showRewardToast(String content) {
        if (mRewardToast == null) {
            mRewardToast = new RewardToast(this);
        }
        mRewardToast.show(content, "type", "count");
    }

    /**
     * Called only from onDestroy; nulling the field lets a later showRewardToast build a fresh
     * toast.
     */
    private void dismissRewardToast() {
        if (mRewardToast != null) {
            mRewardToast.dismiss();
            mRewardToast = null;
        }
    }

    /**
     * Reached from onAdvertisingEnd. If the dialog was already dismissed and nulled, a new one is
     * opened first so the reward state has a dialog to show on.
     */
    public void setVideoRewordState() {
        if (mVideoDialog == null) {
            openVideoDialog();
        }
        mVideoDialog.setRewordState();
    }

    private void dismissVideoDialog() {
        if (mVideoDialog != null) {
            mVideoDialog.dismiss();
            mVideoDialog = null;
        }
    }

    /**
     * On the UI thread a fresh MoId is generated and the handler saved under it before the remote
     * call, so callbackLuaFunction can answer it when a response carries that id. Without a
     * service connection the handler is never stored.
     */
    public static void sendGauntlet(int type, String title, String image,
                                    String extra, int scriptHandler) {
        Logger.error(TAG, "sendGauntlet", "title", title, "content", image, "extra", extra);

        if (sServiceRunning) {
            sActivity.runOnUiThread(() -> {
                try {
                    String moId = MoId.get();
                    saveCallback(moId, scriptHandler);
                    sGameBridge.sendGauntlet(sGameId, type, sChatId,
                            sChatType, moId, title, image, extra);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * Share destination 1 goes to the shared dialog flow with the given style.
     */
    public static void shareToChat(final int channelType, final String moId,
                                    final String title, final String url, final String image,
                                    final String extra, final int style, final int scriptHandler) {
        if (sActivity != null) {
            sActivity.showShareWindow(1, channelType, moId,
                    title, url, image, extra, style, scriptHandler);
        }
    }

    /**
     * Same flow with destination 2 and style fixed at 0.
     */
    public static void shareToMoments(final int channelType, final String moId,
                                            final String title, final String url, final String image,
                                            final String extra, final int scriptHandler) {
        if (sActivity != null) {
            sActivity.showShareWindow(2, channelType, moId,
                    title, url, image, extra, 0, scriptHandler);
        }
    }

    /**
     * The dialog is reused with its type and listeners replaced on each call. Cancelling answers
     * the handler with moId 0 and result -1, but only while the service is connected. Choosing a
     * platform saves the handler under a new MoId and starts the share; onShareResponse later
     * answers it using that id as both key and moId.
     */
    public void showShareWindow(final int shareDest, final int channelType, final String moId,
                                final String title, final String url, final String image,
                                final String extra, final int style, final int scriptHandler) {
        sActivity.runOnUiThread(() -> {
            if (mShareDialog == null) {
                mShareDialog = new ShareDialog(sActivity);
            }
            mShareDialog.setType(shareDest);
            mShareDialog.setOnCancelListener(dialog -> sActivity.runOnGLThread(() -> {
                if (sServiceRunning) {
                    String back = JsonUtils.buildJson("moId", 0, "result", -1).toString();
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(scriptHandler, back);
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(scriptHandler);
                }
            }));
            mShareDialog.setListener((platform) -> sActivity.runOnUiThread(() -> {
                if (sServiceRunning) {
                    try {
                        String id = MoId.get();
                        saveCallback(id, scriptHandler);
                        sGameBridge.share(sGameId, platform, channelType,
                                moId, id, title, url, image, extra, style);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }));
            mShareDialog.show();
        });
    }

    public static void sendNotification(String id, String title, String content, String time,
                                        String screenContent, final int repeat, int used, int rings) {
        Logger.error(TAG, "sendNotification", "id", id, "title", title, "body", content, "delay", time,
                "repeat", repeat, "duration", used, "extra", screenContent, "launch", rings);

        if (sServiceRunning) {
            // The delay string is parsed on the caller's thread, and only while connected;
            // Long.valueOf throws NumberFormatException for null or non-numeric text. For example
            // "60" becomes 60L.
            long delay = Long.valueOf(time);
            sActivity.runOnUiThread(() -> {
                try {
                    sGameBridge.sendNotification(sGameId, id, title, content,
                            delay, repeat, used, screenContent, rings);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * Logs, then forwards to the service on the UI thread; nothing happens when not connected.
     */
    public static void openBrowser(String title, String url) {
        Logger.error(TAG, "openBrowser", "title", title, "url", url);

        if (sServiceRunning) {
            sActivity.runOnUiThread(() -> {
                try {
                    sGameBridge.openBrowser(title, url);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * The handler is saved under the fixed key "game_pay", so a second call before the payment
     * answer replaces the first handler. onPaymentCallback delivers the result.
     */
    public static void startPay(int productId, int scriptHandler) {
        Logger.error(TAG, "startPay", "productId", productId);

        if (sServiceRunning) {
            sActivity.runOnUiThread(() -> {
                try {
                    saveCallback("game_pay", scriptHandler);
                    sGameBridge.startPay(sGameId, productId);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * Recreates the map if onDestroy has cleared it; put replaces any handler already stored under
     * the same id.
     */
    private static void saveCallback(String id, int scriptHandler) {
        if (sCallbacks == null) {
            sCallbacks = new HashMap<>();
        }
        sCallbacks.put(id, scriptHandler);
    }

    /**
     * Receives service events through the binder. Calls may come off the UI thread, so each method
     * passes its work to the GL thread (Lua) or the UI thread (dialogs) instead of acting
     * directly.
     */
    private IGameCallback mCallback = new IGameCallback.Stub() {
        @Override
        public void onReceivedMessage(String message) {
            Logger.error(TAG, "onReceivedMessage", "gameRunning", sGameRunning, "message", message);
            if (sGameRunning) {
                // The raw message string goes unchanged to the Lua global IMonMsg.
                sActivity.runOnGLThread(() -> Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("IMonMsg", message));
            }
        }

        @Override
        public void onDownloadResponse(boolean result, String moId, String filePath) {
            Logger.error(TAG, "onDownloadResponse", "success", result, "moId", moId, "path", filePath);
            // On success playback starts directly from this callback and sPlayingId is updated. On
            // failure onAudioPlayFinish(true) reports the current sPlayingId to Lua as finished.
            if (result) {
                if (sAudioPlayer != null) {
                    sPlayingId = moId;
                    sAudioPlayer.startPlay(filePath);
                }
            } else {
                onAudioPlayFinish(true);
            }
        }

        @Override
        public void onSessionExpired(String tip) {
            Logger.error(TAG, "onSessionExpired", "gameRunning", sGameRunning, "tip", tip);

            // Lua is told first, then the non-cancelable dialog appears, whose confirm button ends
            // the process.
            if (sGameRunning) {
                sActivity.runOnGLThread(() -> Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(
                        "luaGlobalOnSessionExpired", tip));
                sActivity.runOnUiThread(() -> {
                    sActivity.showSessionExpiredDialog(tip);
                });
            }
        }

        @Override
        public void onShareResponse(String callback, int result) {
            // callback is the MoId used as the sCallbacks key; it is also echoed back as moId
            // together with the service's result.
            if (sGameRunning) {
                callbackLuaFunction(callback, JsonUtils.buildJson("moId", callback, "result", result).toString());
            }
        }

        @Override
        public void onAdvertisingEnd(boolean result) {
            // result == true, success
            // result == false, failed.
            Logger.error(TAG, "onAdvertisingEnd", "serviceRunning", sServiceRunning, "successful", result);
            // Only a successful advertisement moves the dialog to its reward state; a failure is
            // logged and nothing else happens.
            if (result && sServiceRunning && sActivity != null) {
                sActivity.runOnUiThread(() -> {
                    sActivity.setVideoRewordState();
                });
            }
        }

        @Override
        public void onReceiveNewMail(final String chatId, int count) {
            Logger.error(TAG, "onReceiveNewMail", "gameRunning", sGameRunning, "chatId", chatId, "count", count);

            // Only mail whose chatId matches this game's id, and only once the game is running, is
            // forwarded as the new mailCount.
            if (sGameRunning && StringUtils.equals(chatId, sGameId)) {
                sActivity.runOnGLThread(() -> {
                    final String backStr = JsonUtils.buildJson("mailCount", count).toString();
                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("luaGlobalOnReceiveNewMail", backStr);
                });
            }
        }

        @Override
        public void onTaskComplete(String taskId, String backStr) throws RemoteException {
            // Not used.
        }

        @Override
        public void onNetworkStateChanged(int state) {
            Logger.error(TAG, "onNetworkStateChanged", "gameRunning", sGameRunning, "state", state);
            // The integer state is wrapped as {"state": n} for the Lua global.
            if (sGameRunning) {
                sActivity.runOnGLThread(() -> {
                    String backStr = JsonUtils.buildJson("state", state).toString();
                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("luaGlobalOnNetworkStateChanged", backStr);
                });
            }
        }

        @Override
        public void onPaymentCallback(String backStr) {
            Logger.error(TAG, "onPaymentCallback", "gameRunning", sGameRunning, "result", backStr);
            if (sGameRunning) {
                // The service's result string reaches the handler saved by startPay unchanged.
                callbackLuaFunction("game_pay", backStr);
            }
        }

        @Override
        public void onJoinVoiceChannel() throws RemoteException {
            if (sGameRunning) {
                // Answers the handler saved by joinVoiceChannel with result 1.
                GameActivity.callbackLuaResult("join_voice_channel", 1);
            }
        }

        @Override
        public void onVoiceChannelVolumeIndication(String volume) throws RemoteException {
            if (sGameRunning) {
                sActivity.runOnGLThread(() -> {
                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("luaGlobalOnVoiceVolume", volume);
                    Logger.error(TAG, "volume", volume);
                });
            }
        }
    };

    /**
     * Wraps an integer as {"result": n}; for example 1 becomes {"result":1} before the stored
     * handler is looked up.
     */
    private static void callbackLuaResult(String callback, int result) {
        String backStr = JsonUtils.buildJson("result", result).toString();
        callbackLuaFunction(callback, backStr);
    }

    private static void callbackLuaFunction(String callback, String string) {
        // Lookup and removal run on the GL thread, in the same order as the Lua calls. An unknown
        // key is ignored, so a duplicate or late response does nothing. A stored handler of 0 is
        // not called, but its entry is still removed.
        sActivity.runOnGLThread(() -> {
            if (sCallbacks != null && sCallbacks.containsKey(callback)) {
                Integer scriptHandler = sCallbacks.get(callback);
                if (scriptHandler != 0) {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(scriptHandler, string);
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(scriptHandler);
                }
                sCallbacks.remove(callback);
            }
        });
    }

    /**
     * The handler is saved before the remote join and answered later by onJoinVoiceChannel. When
     * not connected, nothing is saved and the handler is never answered.
     */
    public static void joinVoiceChannel(final String roomId, final int callback) {
        Logger.error(TAG, "joinVoiceChannel", "channelId", roomId);
        sActivity.runOnUiThread(() -> {
            if (sServiceRunning && sGameBridge != null) {
                try {
                    saveCallback("join_voice_channel", callback);
                    sGameBridge.joinVoiceChannel(roomId);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void enableVoiceChannel(final int enable, final int callback) {
        Logger.error(TAG, "enableVoiceChannel", "enable", enable);
        sActivity.runOnUiThread(() -> {
            if (sServiceRunning && sGameBridge != null) {
                // Saved first so that each early exit below can answer the same handler with 0.
                saveCallback("enable_voice_channel", callback);

                if (Permissions.forbid(sActivity, 1013)) {
                    callbackLuaResult("enable_voice_channel", 0);
                    return;
                }

                if (!Permissions.check(sActivity, 1013, true)) {
                    callbackLuaResult("enable_voice_channel", 0);
                    return;
                }

                try {
                    // A service state of 0 becomes result 1 and any other value becomes 0; for
                    // example a state of -3 reports 0.
                    int state = sGameBridge.enableVoiceChannel(enable);
                    GameActivity.callbackLuaResult("enable_voice_channel", state == 0 ? 1 : 0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Also called from onDestroy; its task is posted while sActivity is still set, and the body
     * does not use sActivity.
     */
    public static void leaveVoiceChannel() {
        Logger.error(TAG, "leaveVoiceChannel");
        sActivity.runOnUiThread(() -> {
            if (sServiceRunning && sGameBridge != null) {
                try {
                    sGameBridge.leaveVoiceChannel();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The handler is stored under "show_input" and answered by onSendButtonClick. The null check
     * matters because the task runs after posting, when onDestroy may have cleared sActivity.
     */
    public static void showInput(String title, int callback) {
        sActivity.runOnUiThread(() -> {
            saveCallback("show_input", callback);
            if (sActivity != null) {
                sActivity.showInputDialog(title);
            }
        });
    }

    public static void hideInput() {
        sActivity.runOnUiThread(() -> {
            if (sActivity != null) {
                sActivity.hideInputDialog();
            }
        });
    }

    public void showInputDialog(String title) {
        if (mInputDialog == null) {
            mInputDialog = new GameInputDialog(this);
        }
        // The activity is its own listener, so the Send button reaches onSendButtonClick. The
        // title is not passed to the dialog.
        mInputDialog.setListener(this);
        mInputDialog.show();
    }

    public void hideInputDialog() {
        if (mInputDialog != null) {
            mInputDialog.dismiss();
        }
    }

    @Override
    public void onSendButtonClick(String text) {
        String backStr = JsonUtils.buildJson("text", text).toString();
        callbackLuaFunction("show_input", backStr);
    }

    public static void vibrate(int time) {
        ApolloUtils.vibrateOnceNow(sActivity, time);
    }

    public static void saveToAlbum(final String filePath, final String saveName, final int deleteSource, final int callback) {
        // An empty source path returns without answering the callback.
        if (StringUtils.isEmpty(filePath)) {
            return;
        }

        sActivity.runOnUiThread(() -> {
            String savePath = saveName;
            // Without a save name, a generated image file name under this game's saved-image path
            // is used.
            if (StringUtils.isEmpty(savePath)) {
                String fileName = PathManager.getImageFileName();
                savePath = PathManager.getSavedGameImage(sGameId, fileName);
            }
            FileUtils.copyFile(filePath, savePath);
            // 1: the source is deleted after copying.
            if (deleteSource == 1) { // delete file
                FileUtils.tryDeleteFile(filePath);
            }
            // Registers the copy through MediaManager. The reply is result 1 in every case past
            // the empty-path check, since the copy and delete results are not read.
            MediaManager.saveImage(sActivity, savePath);

            sActivity.runOnGLThread(() -> {
                String result = JsonUtils.buildJson("result", 1).toString();
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, result);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
            });
        });
    }

    // index is the start position of the mail list
    public static void getUserMailList(int index, final int handler) {
        // Sends the start position and game id as mail request type 70; the whole response is
        // passed to the handler as JSON.
        Logger.error(TAG, "getUserMailList");

        final CommonGeneralReqData data = CommonGeneralReqData.newInstance();
        data.setStart(index);
        data.putInt("gameId", sGameId);
        API.mailApi((status, resp) -> {
            sActivity.runOnGLThread(() -> {
                String back = resp.toJson();
                Logger.error(TAG, "getUserMailList", "response", back);
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(handler, back);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(handler);
            });
        }, (byte) 70, data);
    }

    /**
     * Mail request type 71 for this game's id; the response JSON goes to the handler unchanged.
     */
    public static void clearUserMailList(final int handler) {
        Logger.error(TAG, "clearUserMailList");

        final CommonGeneralReqData data = CommonGeneralReqData.newInstance();
        data.putInt("gameId", sGameId);
        API.mailApi((status, resp) -> {
            sActivity.runOnGLThread(() -> {
                String back = resp.toJson();
                Logger.error(TAG, "clearUserMailList", "response", back);
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(handler, back);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(handler);
            });
        }, (byte) 71, data);
    }

    /**
     * The Lua arguments go out under other request keys: from as state, index as flag and category
     * as mailId, with cmd unchanged. The request type is 73.
     */
    public static void updateUserMail(int cmd, int from, int index, int category, final int handler) {
        Logger.error(TAG, "updateUserMail", "cmd", cmd, "state", from, "flag", index, "mailId", category);

        final CommonGeneralReqData data = CommonGeneralReqData.newInstance();
        data.putInt("cmd", cmd);
        data.putInt("state", from);
        data.putInt("flag", index);
        data.putInt("mailId", category);
        API.mailApi((status, resp) -> {
            sActivity.runOnGLThread(() -> {
                String back = resp.toJson();
                Logger.error(TAG, "updateUserMail", "response", back);
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(handler, back);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(handler);
            });
        }, (byte) 73, data);
    }

    /**
     * Sends receiver, item id and count, with conType fixed at 5 and typeArg set to this game's
     * id, as user request type -22. The response JSON goes to the handler.
     */
    public static void giveUserItem(int uid, int itemId, int count, final int handler) {
        Logger.error(TAG, "giveUserItem", "uid", uid, "iid", itemId, "count", count);

        final CommonGeneralReqData data = CommonGeneralReqData.newInstance();
        data.putInt("uid", uid);
        data.putInt("iid", itemId);
        data.putInt("count", count);
        data.putInt("conType", 5);
        data.putInt("typeArg", sGameId);

        API.userApi((status, resp) -> {
            sActivity.runOnGLThread(() -> {
                String back = resp.toJson();
                Logger.error(TAG, "giveUserItem", "response", back);
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(handler, back);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(handler);
            });
        }, (byte) -22, data);
    }


    public static void log(String key, int logCat, String logMsg) {
        // Logging is posted to the UI thread whatever the caller's thread.
        sActivity.runOnUiThread(() -> {
            Logger.log(key, logCat, logMsg);
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The Lua global is told only once the game is running, with an empty string argument.
        if (sGameRunning) {
            sActivity.runOnGLThread(() -> {
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("luaGlobalfunctionOnResume", "");
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume with the pause global, again only after getClientInfo has run.
        if (sGameRunning) {
            sActivity.runOnGLThread(() -> {
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("luaGlobalfunctionOnPause", "");
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Order: the toast and voice channel first, then pending handlers are dropped, then the
        // service is unbound and mConnection nulled so it is not unbound twice. Dialogs and audio
        // follow, and sActivity is cleared last, after leaveVoiceChannel has posted its task
        // through it.
        super.onDestroy();
        dismissRewardToast();
        leaveVoiceChannel();

        if (sCallbacks != null) {
            sCallbacks.clear();
            sCallbacks = null;
        }
        if (mConnection != null) {
            unbindService(mConnection);
            mConnection = null;
        }
        if (mInputDialog != null) {
            mInputDialog.dismiss();
            mInputDialog = null;
        }
        if (mShareDialog != null) {
            mShareDialog.dismiss();
            mShareDialog = null;
        }
        if (mMessageDialog != null) {
            mMessageDialog.dismiss();
            mMessageDialog = null;
        }
        if (mVideoDialog != null) {
            mVideoDialog.dismiss();
            mVideoDialog = null;
        }
        if (sAudioPlayer != null) {
            sAudioPlayer.stopPlay();
        }
        if (sAudioRecorder != null) {
            // Passes true, where stopRecordAudio passes false.
            sAudioRecorder.stopRecord(true);
        }
        sAudioPlayer = null;
        sAudioRecorder = null;
        sActivity = null;
    }

    /**
     * On connect the binder is wrapped and mCallback registered before sServiceRunning becomes
     * true, so no bridged call runs before the service can answer back. If setCallback throws,
     * sGameBridge is set but sServiceRunning stays false. On disconnect both are cleared.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                sGameBridge = IGameBridge.Stub.asInterface(service);
                sGameBridge.setCallback(mCallback);
                sServiceRunning = true;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            sGameBridge = null;
            sServiceRunning = false;
        }
    };
}
