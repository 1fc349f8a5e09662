/*
 * Bridges a bound game client to the host app over a Binder interface. Incoming calls send chat
 * messages, read and clear stored messages, open share, browser, payment and ad screens, post
 * notifications and drive a voice channel. Results go back through the single registered
 * IGameCallback. Sends, voice-file uploads and downloads are tracked in maps keyed by message id,
 * so a repeat request for an id already in flight is ignored. Replies arrive as EventBus events on
 * the main thread; these also carry received messages, mail, payment, ad, session and network
 * changes to the callback. The handler, maps and event registration exist only between onCreate
 * and onDestroy, and Android runs onCreate before onBind hands out the binder.
 */
package com.zennono.hula.game;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.zennono.hula.core.App;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.Server;
import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.bean.ShareInfo;
import com.zennono.hula.core.db.mgt.IMMessageDBManager;
import com.zennono.hula.core.db.model.IMExtendS;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.db.model.MFile;
import com.zennono.hula.core.event.AdEvent;
import com.zennono.hula.core.event.BroadcastEvent;
import com.zennono.hula.core.event.CommonEvent;
import com.zennono.hula.core.event.GameEvent;
import com.zennono.hula.core.event.PayEvent;
import com.zennono.hula.core.event.ShareEvent;
import com.zennono.hula.core.simple.SimpleFileLoaderListener;
import com.zennono.hula.core.tools.FileDownloader;
import com.zennono.hula.core.tools.FileUploader;
import com.zennono.hula.core.tools.Logger;
import com.zennono.hula.core.tools.MoId;
import com.zennono.hula.core.tools.PathManager;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.utils.FileUtils;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.im.IM;
import com.zennono.hula.rtc.RtcManager;
import com.zennono.hula.worker.WorkerManager;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class GameService extends Service {

    private static final String TAG = "GameService";

    private IBinder mBinder;
    /**
     * The only listener for results. setCallback replaces it, and every use checks for null, so
     * events that arrive before a callback is set are dropped.
     */
    private IGameCallback mCallback;

    /**
     * Maps the request id passed to App.sendMessage to the message id. A later response event
     * carries only the request id, and this lets it find the message in mSendingMap.
     */
    private SparseArray<String> mRequest;

    /**
     * Messages handed to App.sendMessage that are still awaiting a response, keyed by message id.
     */
    private LinkedHashMap<String, IMMessage> mSendingMap;
    /**
     * Voice messages whose file upload is running; a present key blocks a second upload for the
     * same id.
     */
    private LinkedHashMap<String, IMMessage> mUploadingMap;
    /**
     * Message id to download task id for downloads in progress. It is used only to ignore repeated
     * startDownload calls for the same id.
     */
    private LinkedHashMap<String, String> mDownloadingMap;

    /**
     * Main-looper handler created in onCreate. Posting through it moves work off the binder thread
     * that calls the stub methods and onto the thread where EventBus MAIN subscribers run.
     */
    private Handler mHandler;

    public GameService() {
        // The stub is created in the constructor, but its methods use mHandler and the maps, which
        // are null until onCreate. Clients reach it only through onBind.
        mBinder = new IGameBridge.Stub() {

            @Override
            public void setCallback(IGameCallback callback) throws RemoteException {
                mCallback = callback;
            }

            // Builds a new message with a fresh id from MoId.create(0), sent from the current user
            // to toId. It uses 5 as both from and to type, 6 as message type and the current time.
            // Nothing is stored until a response with code 1000 reaches onResponse.
            @Override
            public void sendMessage(int type, String toId, String member, String content, String url, String extension) throws RemoteException {
                String moId = MoId.create(0);
                IMMessage m = new IMMessage();
                m.setChatId(toId);
                m.setMoid(moId);
                m.setFromType(5);
                m.setFrom(AppData.getUid());
                m.setToType(5);
                m.setTo(toId);
                m.setContentType(type);
                m.setContent(content);
                m.setUrl(url);
                m.setExtend(extension);
                m.setTime(System.currentTimeMillis());
                m.setMsgType(6);
                m.setRead(false);
                m.setMember(member);
                // voice messages need their file uploaded before sending
                if (type == 2) {
                    // The upload runs first. The send follows from the upload's success listener,
                    // with the message URL replaced by the returned task id.
                    mHandler.post(() -> startUploadFile(m));
                } else {
                    // startSendMessage posts to the main looper itself, so this direct call is
                    // still serialized with the other map updates.
                    startSendMessage(m);
                }
            }

            // Reads up to count stored messages of this chat for the current user, with order != 0
            // becoming the boolean ordering flag. It returns them as one JSON string built from
            // the list of per-message strings.
            @Override
            public String getMessageList(String chatId, int count, int order) throws RemoteException {
                List<String> list = IMMessageDBManager.getInstance().getMessage(AppData.getUid(), chatId, count, order != 0);
                return JsonUtils.toString(list);
            }

            // Returns the URL stored for the message. After an upload it holds the task id; after
            // a download it holds the local file path.
            @Override
            public String getTaskId(String moId) throws RemoteException {
                return IMMessageDBManager.getInstance().getUrl(AppData.getUid(), moId);
            }

            // Posted so the map check and insert happen on the main thread. The result comes back
            // through onDownloadResponse, not as a return value.
            @Override
            public void startDownload(String moId, String taskId) throws RemoteException {
                mHandler.post(() -> startDownloadFile(moId, taskId));
            }

            // Picks a screen by shareId and hands it a ShareInfo as the "share_info" extra; ids
            // other than 1, 2, 4 and 5 do nothing. NEW_TASK is set on every intent because a
            // Service context has no activity task to start into.
            @Override
            public void share(int gameId, int shareId, int type, String picPath, String id, String title, String content, String link, String extra, int roomId) throws RemoteException {
                switch (shareId) {
                    case 1:
                        // For shareId 1, picPath is used as a media URL, and the game, room, link,
                        // content and extra go into an IM extension for the target selection
                        // screen.
                        ShareInfo info0 = new ShareInfo();
                        info0.setId(id);
                        info0.setType(type);
                        info0.setTitle(title);
                        info0.setContent(content);
                        MediaInfo mediaInfo = new MediaInfo();
                        mediaInfo.setType(1);
                        mediaInfo.setUrl(picPath);
                        info0.setMediaInfo(mediaInfo);
                        IMExtendS imExt = new IMExtendS();
                        imExt.setGameId(gameId);
                        imExt.setRoomId(roomId);
                        imExt.setLink(link);
                        imExt.setDesc(content);
                        imExt.setExtra(extra);
                        info0.setIMExtend(imExt);
                        Intent intent0 = Navigation.getIntent("com.zennono.hula.action.SelectTargetActivity");
                        intent0.putExtra("share_info", info0);
                        intent0.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent0);
                        break;
                    case 2:
                        ShareInfo info1 = new ShareInfo();
                        info1.setId(id);
                        info1.setType(type);
                        info1.setTitle(title);
                        info1.setContent(content);
                        // For shareId 2, picPath is a JSON array of paths. The media list is
                        // reset, then each path is copied to a new scaled-image path within this
                        // call, before the activity starts. A null or empty list posts with no
                        // media.
                        List<String> pics = JsonUtils.toList(picPath);
                        if (pics != null && !pics.isEmpty()) {
                            info1.resetMediaList();
                            for (String pic : pics) {
                                String path = PathManager.getScaleImagePathName();
                                FileUtils.copyFile(pic, path);
                                MediaInfo mi = new MediaInfo();
                                mi.setType(1);
                                mi.setFile(path);
                                info1.addMediaInfo(mi);
                            }
                        }
                        Intent intent1 = Navigation.getIntent("com.zennono.hula.action.DynamicPostActivity");
                        intent1.putExtra("share_info", info1);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent1);
                        break;
                    case 4:
                        // For shareId 4, picPath is a local file and the share activity gets type
                        // 2. shareId 5 sends only id and type, with type 1 and no media.
                        ShareInfo info = new ShareInfo();
                        info.setId(id);
                        info.setType(type);
                        info.setTitle(title);
                        MediaInfo media = new MediaInfo();
                        media.setType(1);
                        media.setFile(picPath);
                        info.setMediaInfo(media);
                        Intent intent = Navigation.getIntent("com.zennono.hula.action.FacebookShareActivity");
                        intent.putExtra("share_info", info);
                        intent.putExtra("type", 2);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        break;
                    case 5:
                        ShareInfo info2 = new ShareInfo();
                        info2.setId(id);
                        info2.setType(type);
                        Intent intent2 = Navigation.getIntent("com.zennono.hula.action.FacebookShareActivity");
                        intent2.putExtra("share_info", info2);
                        intent2.putExtra("type", 1);
                        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent2);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void sendGauntlet(int gameId, int roomId, String targetId, int imType, String title, String picUrl, String link, String extra) throws RemoteException {
                // Runs on the main looper. The link is stored as the extension description, the
                // fighting flag is set, and the built message (6 as its type argument) goes to
                // IM.postNewMessage. It therefore bypasses mSendingMap and onResponse.
                mHandler.post(() -> {
                    IMExtendS ext = new IMExtendS();
                    ext.setGameId(gameId);
                    ext.setRoomId(roomId);
                    ext.setDesc(link);
                    ext.setExtra(extra);
                    ext.setFighting(true);
                    IM.postNewMessage(IM.buildLink(targetId, imType, title, picUrl, 6, ext));
                });
            }

            // title and icon go through GameText.parse; content does not. When ext is 1, a JSON
            // extra with target 9, the game id as a string and url as data is attached; any other
            // ext passes null.
            @Override
            public void sendNotification(int gameId, String content, String title, String icon, long time, int type, long duration, String url, int ext) throws RemoteException {
                String ex = null;
                if (ext == 1) {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("target", 9);
                        object.put("id", String.valueOf(gameId));
                        object.put("data", url);
                    } catch (JSONException e) {
                        // If a put fails, the object is still serialized with the keys added so
                        // far.
                        e.printStackTrace();
                    }
                    ex = object.toString();
                }
                // time and duration are multiplied by 1000 before passing, so a time of 30 is
                // passed as 30000.
                WorkerManager.sendGameNotification(content, GameText.parse(title), GameText.parse(icon),
                        time * 1000, type, duration * 1000, ex);
            }

            // Opens the browser screen with the given title and url, in a new task as in share.
            @Override
            public void openBrowser(String title, String url) throws RemoteException {
                Intent intent = Navigation.getIntent("com.zennono.hula.action.BrowserActivity");
                intent.putExtra("title_text", title);
                intent.putExtra("url", url);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

            // The payment outcome is not returned here; it arrives later as a PayEvent and is
            // forwarded in onPayEvent.
            @Override
            public void startPay(int gameId, int id) throws RemoteException {
                Intent intent = Navigation.getIntent("com.zennono.hula.action.PaymentActivity");
                intent.putExtra("id", id);
                intent.putExtra("game_id", gameId);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

            // The end of the ad is reported later by onAdEvent, not by this call.
            @Override
            public void openAdvertising(int gameId) throws RemoteException {
                Intent intent = Navigation.getIntent("com.zennono.hula.action.AdvertisingActivity");
                intent.putExtra("game_id", gameId);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

            // The game id as a string serves as the chat id, with 8 as the last argument.
            // clearMailMessage uses the same pair, so it clears exactly what this counts.
            @Override
            public int getMailCount(int gameId) throws RemoteException {
                return IMMessageDBManager.getInstance().getCount(AppData.getUid(), String.valueOf(gameId), 8);
            }

            @Override
            public void clearMailMessage(int gameId) throws RemoteException {
                IMMessageDBManager.getInstance().clearMessage(AppData.getUid(), String.valueOf(gameId), 8);
            }

            // The engine must be created first, with mRtcHandler as its event handler, before the
            // calls that use it. Local audio and video start muted, so joining only listens until
            // enableVoiceChannel(1). The channel name is "game_room_" plus cid: cid 42 gives
            // "game_room_42". Success is reported through onJoinVoiceChannel.
            @Override
            public void joinVoiceChannel(String cid) throws RemoteException {
                RtcManager.createGameEngine(mRtcHandler);
                RtcManager.muteLocalAudio(true);
                RtcManager.muteLocalVideo(true);
                // Turns on volume reports with 1000 as the argument; they reach
                // onAudioVolumeIndication.
                RtcManager.enableAudioIndication(1000);
                RtcManager.joinChannel("game_room_" + cid);
                RtcManager.setSpeakerphone(true);
            }

            // Only 1 unmutes, then switches to speakerphone and returns that call's result. Any
            // other value mutes and returns the mute call's result.
            @Override
            public int enableVoiceChannel(int enable) throws RemoteException {
                if (enable == 1) {
                    RtcManager.muteLocalAudio(false);
                    return RtcManager.setSpeakerphone(true);
                } else {
                    return RtcManager.muteLocalAudio(true);
                }
            }

            // Leaves before destroying the engine; a later join creates a fresh engine through
            // createGameEngine.
            @Override
            public void leaveVoiceChannel() throws RemoteException {
                RtcManager.leaveChannel();
                RtcManager.destroyEngine();
            }
        };
    }

    /**
     * Creates the per-service state used by the stub and the event handlers. The handler uses the
     * main looper, so posted work shares a thread with the MAIN-mode subscribers below.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
        mRequest = new SparseArray<>();
        mSendingMap = new LinkedHashMap<>();
        mUploadingMap = new LinkedHashMap<>();
        mDownloadingMap = new LinkedHashMap<>();
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Logger.error(TAG, "onBind");
        return mBinder;
    }

    /**
     * Ignores the call if moId is already downloading. Otherwise it fetches the task from the
     * file-show server into the IM "audios" directory under a new audio file name. On success the
     * stored URL becomes the local path, so getTaskId then returns it, and the callback gets true
     * with the path. On failure the callback gets false and null. Either way the id is freed so a
     * retry can start.
     */
    private void startDownloadFile(String moId, String url) {
        if (!mDownloadingMap.containsKey(moId)) {
            mDownloadingMap.put(moId, url);
            String dir = PathManager.getIMDir("audios");
            String name = PathManager.getAudioFileName();
            FileDownloader downloader = new FileDownloader(Server.getFileShowUrl(), url, dir, name);
            downloader.setListener(new SimpleFileLoaderListener() {

                @Override
                public void onSuccess(MFile fileInfo) {
                    IMMessageDBManager.getInstance().updateUrl(AppData.getUid(), moId, fileInfo.getFilePath());
                    removeDownloadingMessage(moId);
                    if (mCallback != null) {
                        try {
                            mCallback.onDownloadResponse(true, moId, fileInfo.getFilePath());
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailed(int code) {
                    removeDownloadingMessage(moId);
                    if (mCallback != null) {
                        try {
                            mCallback.onDownloadResponse(false, moId, null);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            downloader.start();
        }
    }

    /**
     * Uploads the file at the message's url, a local path, to the file-load server, with 1 as the
     * uploader argument. On success both the stored URL and the message take the returned task id,
     * and then the message is sent. On failure the id is freed, and nothing is sent or reported to
     * the callback.
     */
    private void startUploadFile(IMMessage message) {
        if (!mUploadingMap.containsKey(message.getMoid())) {
            mUploadingMap.put(message.getMoid(), message);
            FileUploader uploader = new FileUploader(1);
            uploader.setUrl(Server.getFileLoadUrl());
            uploader.setFilePath(message.getUrl());
            uploader.setListener(new SimpleFileLoaderListener() {
                @Override
                public void onSuccess(MFile fileInfo) {
                    IMMessageDBManager.getInstance().updateUrl(AppData.getUid(), message.getMoid(), fileInfo.getTaskId());
                    message.setUrl(fileInfo.getTaskId());
                    startSendMessage(message);
                    removeUploadingMessage(message.getMoid());
                }

                @Override
                public void onFailed(int code) {
                    removeUploadingMessage(message.getMoid());
                }
            });
            uploader.start();
        }
    }

    /**
     * In a main-looper runnable, skips ids already awaiting a response. Otherwise it takes a new
     * request id from App and records both mappings before sending the toJsonStr2 form. Example:
     * request id 7 for message "m1" gives mRequest 7→"m1" and mSendingMap "m1"→message.
     */
    private void startSendMessage(IMMessage message) {
        mHandler.post(() -> {
            if (!mSendingMap.containsKey(message.getMoid())) {
                int rid = App.getRequestId();
                mSendingMap.put(message.getMoid(), message);
                mRequest.put(rid, message.getMoid());
                App.sendMessage(rid, message.toJsonStr2());
            }
        });
    }

    /**
     * Called from onGameEvent for event 1202; non-positive or unknown request ids are ignored.
     * Otherwise the request entry is removed. With code 1000 the message is stored and echoed to
     * the callback through onReceivedMessage; any other code only drops it. Continuing the
     * example, id 7 with code 1000 stores "m1", and a second response for 7 finds nothing.
     */
    void onResponse(int id, int code) {
        if (id > 0) {
            String moId = mRequest.get(id);
            if (moId != null) {
                mRequest.remove(id);
                if (mSendingMap.containsKey(moId)) {
                    IMMessage message = mSendingMap.get(moId);
                    if (message != null) {
                        if (code == 1000) {
                            IMMessageDBManager.getInstance().insert(AppData.getUid(), message);
                            try {
                                if (mCallback != null) {
                                    mCallback.onReceivedMessage(message.toJsonStr());
                                }
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Runs for every code, so the id no longer blocks startSendMessage.
                    removeSendingMessage(moId);
                }
            }
        }
    }

    /**
     * The containsKey checks in these three helpers only guard the remove; removing an absent key
     * would leave the map unchanged anyway.
     */
    private void removeDownloadingMessage(String moId) {
        if (mDownloadingMap.containsKey(moId)) {
            mDownloadingMap.remove(moId);
        }
    }

    private void removeUploadingMessage(String moId) {
        if (mUploadingMap.containsKey(moId)) {
            mUploadingMap.remove(moId);
        }
    }

    private void removeSendingMessage(String moId) {
        if (mSendingMap.containsKey(moId)) {
            mSendingMap.remove(moId);
        }
    }

    /**
     * Only event 1701 is forwarded, passing its "moId" string and "code" int to onShareResponse.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareEvent(ShareEvent event) {
        if (event.getId() == 1701) {
            String id = event.getString("moId");
            int status = event.getInt("code");
            try {
                if (mCallback != null) {
                    mCallback.onShareResponse(id, status);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 1201 forwards an incoming message as JSON without storing it. 1202 is a send response
     * handled by onResponse. 1204 stores a mail message and reports its chat id and message count.
     * Other ids are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGameEvent(GameEvent event) {
        switch (event.getId()) {
            case 1201:
                try {
                    if (mCallback != null) {
                        IMMessage m = (IMMessage) event.getObj();
                        mCallback.onReceivedMessage(m.toJsonStr());
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            case 1202:
                onResponse(event.getInt("id"), event.getInt("code"));
                break;
            case 1204:
                IMMessage msg = (IMMessage) event.getObj();
                if (msg != null) {
                    IMMessageDBManager.getInstance().insert(AppData.getUid(), msg);
                    // The count is taken after the insert, so it includes the new message.
                    int cnt = IMMessageDBManager.getInstance().getCount(AppData.getUid(), msg.getChatId(), 8);
                    try {
                        if (mCallback != null) {
                            mCallback.onReceiveNewMail(msg.getChatId(), cnt);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Event 202 with a positive "gameId" is reported as onAdvertisingEnd(true); no success flag is
     * read from the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdEvent(AdEvent event) {
        if (event.getId() == 202) {
            if (event.getInt("gameId") > 0) {
                try {
                    if (mCallback != null) {
                        mCallback.onAdvertisingEnd(true);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Packs result, gameId and productId from event 1601 into a JSON string, for example
     * {"result":1,"gameId":3,"productId":5}.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayEvent(PayEvent event) {
        if (event.getId() == 1601) {
            try {
                if (mCallback != null) {
                    JSONObject object = new JSONObject();
                    JsonUtils.put(object, "result", event.getInt("result"));
                    JsonUtils.put(object, "gameId", event.getInt("gameId"));
                    JsonUtils.put(object, "productId", event.getInt("productId"));
                    mCallback.onPaymentCallback(object.toString());
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Event 802 passes its "tip" string to onSessionExpired.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommonEvent(CommonEvent event) {
        if (event.getId() == 802) {
            try {
                if (mCallback != null) {
                    String reason = event.getString("tip");
                    mCallback.onSessionExpired(reason);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Event 401's boolean "connected" is sent as 1 or 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBroadcastEvent(BroadcastEvent event) {
        if (event.getId() == 401) {
            try {
                if (mCallback != null) {
                    int connected = event.getBoolean("connected") ? 1 : 0;
                    mCallback.onNetworkStateChanged(connected);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passed to RtcManager.createGameEngine in joinVoiceChannel; it turns engine events into
     * callback calls.
     */
    private IRtcEngineEventHandler mRtcHandler = new IRtcEngineEventHandler() {

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            Logger.error(TAG, "onJoinChannelSuccess", "channel", channel, "uid", uid, "elapsed", elapsed);
            if (mCallback != null) {
                try {
                    mCallback.onJoinVoiceChannel();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        // Builds one JSON object keyed by user id string. The entry with uid 0 is stored under the
        // current user's id with totalVolume; others use their own volume. With speakers uid 0 and
        // uid 55 (volume 80) and totalVolume 120, the result maps the own uid to 120 and "55" to
        // 80. A null array sends nothing.
        @Override
        public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
            if (speakers != null) {
                JSONObject object = new JSONObject();
                for (AudioVolumeInfo speaker : speakers) {
                    if (speaker.uid == 0) {
                        JsonUtils.put(object, String.valueOf(AppData.getUid()), totalVolume);
                    } else {
                        JsonUtils.put(object, String.valueOf(speaker.uid), speaker.volume);
                    }
                }
                if (mCallback != null) {
                    try {
                        mCallback.onVoiceChannelVolumeIndication(object.toString());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // A mute sends an empty object "{}" through the volume callback; an unmute sends nothing.
        @Override
        public void onUserMuteAudio(int uid, boolean muted) {
            if (muted) {
                JSONObject object = new JSONObject();
                if (mCallback != null) {
                    try {
                        mCallback.onVoiceChannelVolumeIndication(object.toString());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Unregisters first so that no event reaches the handlers while the maps are being cleared.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        mRequest.clear();
        mSendingMap.clear();
        mUploadingMap.clear();
        mDownloadingMap.clear();
        super.onDestroy();
    }
}
