/*
 * Application object that, in the main process, sets up the platform, registers channel handlers
 * keyed by message type and starts Firebase push setup. Single or batched IM messages are queued
 * on one executor thread and routed to the handler whose type matches the message's msgType.
 * Responses, inactivity and activity are sent to every handler through execute instead. When the
 * channel becomes active it posts a sync-start event and requests the message list.
 * onReceiveResult then pages through the results, handling each page as offline messages until the
 * last or an empty page arrives, and posts a sync-stop event.
 */
package com.zennono.hula.app;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zennono.hula.R;
import com.zennono.hula.call2.core.CallManager;
import com.zennono.hula.contact.ContactChannelHandler;
import com.zennono.hula.core.App;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.GeneralReqData;
import com.zennono.hula.core.data.GetMessageListRespData;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.event.CommonEvent;
import com.zennono.hula.core.event.IMEvent;
import com.zennono.hula.core.handler.ChannelHandler;
import com.zennono.hula.core.utils.ApolloUtils;
import com.zennono.hula.discover.DynamicChannelHandler;
import com.zennono.hula.fcm.TokenRefreshService;
import com.zennono.hula.game.GameChannelHandler;
import com.zennono.hula.game.MailChannelHandler;
import com.zennono.hula.home.channel.HomeChannelHandler;
import com.zennono.hula.home.channel.TaskChannelHandler;
import com.zennono.hula.im.ChatChannelHandler;
import com.zennono.hula.im.SystemChannelHandler;
import com.zennono.hula.im.SystemNotification;
import com.zennono.hula.live.voiceLive.VoiceLiveManager;
import com.zennono.hula.platform.Platform;
import com.zennono.hula.rtc.RtcManager;
import com.zennono.hula.rtc.SignalChannelHandler;
import com.zennono.hula.rtc.SignalManager;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

public class HulaApp extends App implements HttpReceiver {

    /**
     * Keyed by ChannelHandler.getType(). It stays null outside the main process, so the null
     * checks below turn message and channel callbacks into no-ops there.
     */
    private SparseArray<ChannelHandler> mHandlers;
    /** Pushed messages are handled off the socket's thread on one thread, in the order they came. */
    private final ExecutorService mMessageExecutor = Executors.newFixedThreadPool(1);

    @Override
    public void onCreate() {
        super.onCreate();
        // Other processes skip platform setup, handler registration and Firebase.
        if (ApolloUtils.isMainProcess(this)) {
            Platform.getInstance().onAppCreate(this);
            initChannels();
            initFirebase();
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        // Platform sees the base context before super.attachBaseContext runs.
        Platform.getInstance().onAppAttach(base);
        super.attachBaseContext(base);
    }

    @Override
    public void onTerminate() {
        Platform.getInstance().onAppTerminate();
        RtcManager.destroyEngine();
        super.onTerminate();
    }

    /**
     * Runs through execute. When no FCM token is available yet, TokenRefreshService is started
     * instead of storing one. Exceptions are printed, not rethrown.
     */
    private void initFirebase() {
        execute(() -> {
            try {
                FirebaseMessaging.getInstance().subscribeToTopic("news");
                String fcmToken = FirebaseInstanceId.getInstance().getToken();
                if (fcmToken != null) {
                    AppData.setPushToken(fcmToken);
                } else {
                    startService(new Intent(getContext(), TokenRefreshService.class));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    private void initChannels() {
        mHandlers = new SparseArray<>();
        addHandler(new ChatChannelHandler());
        addHandler(new SystemChannelHandler());
        addHandler(new ContactChannelHandler());
        addHandler(new DynamicChannelHandler());
        addHandler(new GameChannelHandler());
        addHandler(new MailChannelHandler());
        addHandler(new TaskChannelHandler());
        addHandler(new HomeChannelHandler());
        addHandler(new BroadcastChannelHandler());
        addHandler(new SignalChannelHandler());
    }

    private void addHandler(ChannelHandler handler) {
        // Under SparseArray.append, a second handler with a type already present replaces the
        // first.
        mHandlers.append(handler.getType(), handler);
    }

    private void onHandleMessages(boolean offline, List<IMMessage> messages) {
        if (messages != null) {
            for (IMMessage message : messages) {
                onHandleMessage(offline, message);
            }
        }
    }

    /**
     * A message whose msgType has no registered handler is dropped without notice.
     */
    private void onHandleMessage(boolean offline, IMMessage msg) {
        if (mHandlers != null) {
            ChannelHandler handler = mHandlers.get(msg.getMsgType());
            if (handler != null) {
                handler.onChannelMessage(this, offline, msg);
            }
        }
    }

    @Override
    public void onChannelMessages(boolean offline, List<IMMessage> list) {
        // Batches and single messages share the same one-thread executor, so they are handled in
        // the order they were queued, one at a time.
        mMessageExecutor.execute(() -> onHandleMessages(offline, list));
    }

    @Override
    public void onChannelMessage(boolean offline, IMMessage msg) {
        mMessageExecutor.execute(() -> onHandleMessage(offline, msg));
    }

    @Override
    public void onChannelResponse(int requestId, int code) {
        // Unlike messages, responses are broadcast to every handler and do not pass through
        // mMessageExecutor.
        execute(() -> {
            if (mHandlers != null) {
                int size = mHandlers.size();
                for (int i = 0; i < size; i++) {
                    mHandlers.valueAt(i).onChannelResponse(this, requestId, code);
                }
            }
        });
    }

    @Override
    public void onChannelInactive() {
        execute(() -> {
            if (mHandlers != null) {
                int size = mHandlers.size();
                for (int i = 0; i < size; i++) {
                    mHandlers.valueAt(i).onChannelInactive(this);
                }
            }
        });
    }

    @Override
    public void onChannelActive() {
        // The call manager, signal login, sync-start event and message-list request all run on the
        // calling thread before handlers are notified through execute.
        CallManager.getInstance().init();
        SignalManager.getInstance().login();
        startSyncMessage();
        getMessageList();
        execute(() -> {
            if (mHandlers != null) {
                int size = mHandlers.size();
                for (int i = 0; i < size; i++) {
                    mHandlers.valueAt(i).onChannelActive(this);
                }
            }
        });
    }

    @Override
    public void onChannelDisable() {
        // onChannelDisable and onChannelKickOut differ only in the string resource. Both show the
        // tip and post CommonEvent 802 carrying it under "tip".
        String tip = getString(R.string.login_expired);
        showSessionExpired(tip);
        CommonEvent event = new CommonEvent();
        event.setId(802);
        event.put("tip", tip);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onChannelKickOut() {
        String tip = getString(R.string.session_expired);
        showSessionExpired(tip);
        CommonEvent event = new CommonEvent();
        event.setId(802);
        event.put("tip", tip);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onUserLogin() {
        super.onUserLogin();
        Platform.getInstance().onUserLogin();
        CallManager.getInstance().init();
        SignalManager.getInstance().login();
        SystemNotification.start();
    }

    @Override
    public void onUserLogout() {
        super.onUserLogout();
        VoiceLiveManager.getInstance().exitLiveRoom();
        SignalManager.getInstance().logout();
        Platform.getInstance().onUserLogout();
        CallManager.getInstance().exit();
        System.gc();
    }

    private void getMessageList() {
        // Sends request header 72 with this app as receiver, so each page arrives in
        // onReceiveResult, which calls this again for the next page.
        API.msgApi(this, (byte) 72, GeneralReqData.newInstance());
    }

    /**
     * Posted after each page that is not the last, between startSyncMessage on activation and
     * stopSyncMessage at the end.
     */
    private void updateSyncMessage() {
        IMEvent event = new IMEvent();
        event.setId(1402);
        EventBus.getDefault().post(event);
    }

    private void startSyncMessage() {
        IMEvent event = new IMEvent();
        event.setId(1400);
        EventBus.getDefault().post(event);
    }

    private void stopSyncMessage() {
        IMEvent event = new IMEvent();
        event.setId(1401);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onReceiveResult(int header, BaseRespData data) {
        // getMessageList is the only request in this class that passes this receiver, so the data
        // is cast to GetMessageListRespData without checking the header.
        execute(() -> {
            if (data.isSuccess()) {
                GetMessageListRespData respData = (GetMessageListRespData) data;
                // Example with two pages: page A (not last) sleeps 3000 ms, is handled, posts the
                // update event and requests again. Page B (last) is handled and then the stop
                // event is posted.
                if (respData.isLastFlag() || respData.isEmpty()) {
                    onHandleMessages(true, respData.getList());
                    stopSyncMessage();
                } else {
                    // wait before fetching the next page of messages
                    try {
                        // The sleep blocks the executing thread before this page's messages are
                        // handled, so each non-final page is delayed by three seconds.
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    onHandleMessages(true, respData.getList());
                    updateSyncMessage();
                    getMessageList();
                }
            } else {
                // A failed page ends the sync without handling any messages or retrying.
                stopSyncMessage();
            }
        });
    }
}
