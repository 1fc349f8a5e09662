/*
 * Keeps one verified socket to a chat server alive as an Android service and relays its traffic to
 * a bound IChannelHandler. connect() asks the HTTP API for a server address, onReceiveResult
 * passes a usable host and port to startConnect, and once the channel is active startBinding sends
 * a verification packet whose header-2 reply marks the link as connected. Four state flags, two
 * retry counters and a map of unanswered requests are shared by these paths. Retries, timeouts and
 * state-change notifications are posted as delayed messages to one Handler, while connectivity
 * broadcasts start connects and close the channel from outside.
 */
package com.zennono.hula.core.socket2;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;

import com.google.protobuf.InvalidProtocolBufferException;
import com.zennono.hula.core.App;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.data.AllocRespData;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.GeneralReqData;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.handler.IChannelHandler;
import com.zennono.hula.core.protobuf.Packet;
import com.zennono.hula.core.protobuf.general.General;
import com.zennono.hula.core.tools.Logger;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.NetworkUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.json.JSONObject;

public class SocketService2 extends Service implements ISocketLogic, ISocketService, HttpReceiver, ISocketNetReceiver {

    private static final String TAG = "SocketService";

    /**
     * Message codes for SocketHandler. Every code except MSG_MESSAGE_RESPONSE is kept to at most
     * one pending instance by postMessage, so posting one again reschedules it rather than
     * queueing a duplicate.
     */
    private static final int MSG_GET_ALLOC_ADDRESS = 1;
    private static final int MSG_RESET_ALLOC_STATE = 2;
    private static final int MSG_TRY_RECONNECTING = 3;
    private static final int MSG_TRY_REBINDING = 4;
    private static final int MSG_START_RECONNECTING = 5;
    private static final int MSG_MESSAGE_RESPONSE = 6;
    private static final int MSG_KICK_OUT_USER = 7;
    private static final int MSG_CHANNEL_INACTIVE = 8;
    private static final int MSG_CHANNEL_ACTIVATED = 9;
    private static final int MSG_CHANNEL_DISABLED = 10;

    /**
     * Delays before the next allocation request. Short (10 s) is used when the reply had no usable
     * address or the 60-second allocation timeout fired, medium (20 s) when the server answered
     * with a failure, and long (30 s) when no response arrived while the network was up.
     */
    private static final int GET_ALLOC_SHORT_TIME = 10 * 1000;
    private static final int GET_ALLOC_MEDIUM_TIME = 20 * 1000;
    private static final int GET_ALLOC_LONG_TIME = 30 * 1000;

    /**
     * RESET_ALLOC_STATE_TIME bounds how long one allocation may stay outstanding. onConnectFailed
     * uses the reconnect delays: the first three failures retry the same address after
     * TRY_RECONNECTING_TIME, and later ones go back through allocation after the short or medium
     * delay.
     */
    private static final int RESET_ALLOC_STATE_TIME = 60 * 1000;
    private static final int TRY_RECONNECTING_TIME = 5 * 1000;
    private static final int TRY_REBINDING_TIME = 3 * 1000;
    private static final int RECONNECTING_SHORT_TIME = 10 * 1000;
    private static final int RECONNECTING_MEDIUM_TIME = 30 * 1000;

    /**
     * How long a sent request waits for its reply before it is reported with code 0 and removed
     * from the cache.
     */
    private static final int CACHE_MESSAGE_TIME = 60 * 1000;

    /**
     * Connection state. mAllocating covers an outstanding allocation call, mWaiting a scheduled
     * allocation retry, mConnecting the span from socket connect through binding and retries, and
     * mConnected a verified binding. If any of them is set, isLocked is true, which blocks
     * connect() and startConnect. Code that wants to start a new attempt therefore clears its own
     * flag first.
     */
    private boolean mAllocating;
    private boolean mWaiting;
    private boolean mConnecting;
    private boolean mConnected;

    /**
     * mLinkingTimes counts consecutive connect failures and picks the retry delay; it is reset
     * when a channel becomes active, is lost, or verifies. mBindingTimes counts failed
     * verifications of the current channel.
     */
    private int mLinkingTimes;
    private int mBindingTimes;

    private SocketClient mSocketClient;
    private SocketHandler mSocketHandler;
    private SocketReceiver mSocketReceiver;
    private IChannelHandler mChannelHandler;

    /**
     * Requests sent but not yet answered, keyed by request id. Entries are replayed after each
     * successful verification and removed by handlerResponse on a reply or timeout. disconnect()
     * drops them all without any callback. Sending again with the same id overwrites the stored
     * params.
     */
    private ConcurrentMap<Integer, String> mSocketCacheMap;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info(TAG, "onCreate");
        mSocketClient = new SocketClient(this);
        // Looper.myLooper() binds the handler to the thread running onCreate, the main thread for
        // a service, so every delayed step and the flag changes it makes run there.
        mSocketHandler = new SocketHandler(Looper.myLooper());
        mSocketReceiver = new SocketReceiver(this);
        mSocketCacheMap = new ConcurrentHashMap<>();

        // Only connectivity changes are watched. SocketReceiver turns each one into
        // onNetworkConnected or onNetworkDisconnect, depending on the current network state.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        registerReceiver(mSocketReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        Logger.info(TAG, "onDestroy");
        // The client is closed and dropped before handler messages are cleared. Every use checks
        // for null, so a callback that is still running becomes a no-op.
        if (mSocketClient != null) {
            mSocketClient.closeChannel();
        }
        mSocketClient = null;
        mChannelHandler = null;

        if (mSocketHandler != null) {
            mSocketHandler.removeCallbacksAndMessages(null);
        }

        if (mSocketCacheMap != null) {
            mSocketCacheMap.clear();
        }

        if (mSocketReceiver != null) {
            unregisterReceiver(mSocketReceiver);
            mSocketReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * Each bind returns a new SocketBinder, but getService hands back this same service instance
     * every time.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Logger.info(TAG, "onBind");
        return new SocketBinder();
    }

    /**
     * Called when the socket client cannot reach host:port. The failure is acted on only while
     * mConnecting is set. The flag is cleared first and set again only for a direct retry, so a
     * later MSG_START_RECONNECTING can get past isLocked in connect().
     */
    @Override
    public void onConnectFailed(String host, int port) {
        if (!App.isOnline() || !App.isSessionEffective()) {
            return;
        }

        if (mConnecting) {
            Logger.info(TAG, "onConnectFailed", "mLinkingTimes", mLinkingTimes);
            mConnecting = false;
            // Worked trace with mLinkingTimes starting at 0: failures at counts 0, 1 and 2 each
            // retry the same address after 5 s. Counts 3 to 9 request a new address after 10 s,
            // and from 10 on after 30 s. Allocation does not reset the count, so it keeps rising
            // across new addresses until a channel becomes active. With no network the flags stay
            // cleared, and the next connectivity broadcast restarts the process through connect().
            if (NetworkUtils.isConnected(this)) {
                // 修改mLinkingTimes的值
                if (mLinkingTimes < 3) {
                    mConnecting = true;
                    mLinkingTimes++;
                    Message message = new Message();
                    message.what = MSG_TRY_RECONNECTING;
                    message.obj = host;
                    message.arg1 = port;
                    postMessage(message, TRY_RECONNECTING_TIME);
                } else if (mLinkingTimes < 10) {
                    mLinkingTimes++;
                    postMessage(MSG_START_RECONNECTING, RECONNECTING_SHORT_TIME);
                } else {
                    mLinkingTimes++;
                    postMessage(MSG_START_RECONNECTING, RECONNECTING_MEDIUM_TIME);
                }
            } else {
                Logger.error(TAG, "onConnectFailed, but network not connected");
            }
        } else {
            Logger.error(TAG, "onConnectFailed, but not connecting");
        }
    }

    /**
     * A raw channel is not yet usable; it counts as connected only after the binding reply
     * verifies it. Resetting both counters here gives the new channel a fresh set of binding
     * retries.
     */
    @Override
    public void onChannelActive() {
        if (!App.isOnline() || !App.isSessionEffective()) {
            return;
        }

        if (mConnecting && !mConnected) {
            Logger.info(TAG, "onChannelActive");
            mLinkingTimes = 0;
            mBindingTimes = 0;
            startBinding();
        } else {
            Logger.error(TAG, "onChannelActive, but not connecting or connected");
        }
    }

    /**
     * After the channel drops, mConnecting is set so the queued MSG_TRY_RECONNECTING passes its
     * check and reconnects to the same host and port in 5 s. The handler is told at once through
     * MSG_CHANNEL_INACTIVE. The two messages have different codes, so posting the second does not
     * cancel the first.
     */
    @Override
    public void onChannelInactive(String host, int port) {
        if (!App.isOnline() || !App.isSessionEffective()) {
            return;
        }

        Logger.info(TAG, "onChannelInactive");
        mLinkingTimes = 0;
        mConnected = false;
        mConnecting = true;

        Message message = new Message();
        message.what = MSG_TRY_RECONNECTING;
        message.obj = host;
        message.arg1 = port;

        postMessage(message, TRY_RECONNECTING_TIME);
        postMessage(MSG_CHANNEL_INACTIVE, 0);
    }

    /**
     * Heartbeats are written only over a verified, active channel, as a type -128 packet without a
     * body set.
     */
    @Override
    public void onHeartbeat() {
        if (!App.isOnline() || !App.isSessionEffective()) {
            return;
        }

        if (connected()) {
            Logger.info(TAG, "onHeartbeat");
            if (mSocketClient != null) {
                // 心跳包
                mSocketClient.write(new Packet((byte) -128));
            }
        } else {
            Logger.error(TAG, "onHeartbeat, but not connected");
        }
    }

    /**
     * The handler is replaced on each call and set to null only by onDestroy. Every notification
     * checks for null, so events that arrive before bind are dropped.
     */
    @Override
    public void bind(IChannelHandler handler) {
        Logger.info(TAG, "bind");
        mChannelHandler = handler;
    }

    /**
     * Starts a fresh attempt by asking the HTTP API for a server address. It also arms a 60-second
     * MSG_RESET_ALLOC_STATE in case onReceiveResult never runs. It does nothing while any state
     * flag is set, so repeated calls from broadcasts, background() or sendMessage() start at most
     * one allocation.
     */
    @Override
    public void connect() {
        if (!App.isOnline() || !App.isSessionEffective()) {
            return;
        }

        if (NetworkUtils.isConnected(this)) {
            if (!isLocked() && !connected()) {
                Logger.info(TAG, "connect");
                mAllocating = true;
                postMessage(MSG_RESET_ALLOC_STATE, RESET_ALLOC_STATE_TIME);
                API.allocApi(this, (byte) -4, GeneralReqData.newInstance());
            } else {
                Logger.error(TAG, "get alloc, but isLocked or connected");
            }
        } else {
            Logger.error(TAG, "get alloc, but network not connected");
        }
    }

    /**
     * The pending reset is cancelled first. A result is honoured only while mAllocating is set, so
     * one that arrives after the 60-second reset has fired is ignored. Any failure sets mWaiting
     * and schedules MSG_GET_ALLOC_ADDRESS. The exception is no response while the network is down:
     * then no retry is scheduled, and recovery waits for a connectivity broadcast.
     */
    @Override
    public void onReceiveResult(int code, BaseRespData respData) {
        removeMessage(MSG_RESET_ALLOC_STATE);
        if (mAllocating) {
            mAllocating = false;

            if (!respData.isSuccess()) {
                Logger.info(TAG, "alloc failed");
                // 分配失败，按是否收到服务器响应决定下一次分配的延时
                if (!respData.isResponse()) {
                    // 未收到响应
                    if (NetworkUtils.isConnected(this)) {
                        Logger.info(TAG, "network connected");
                        mWaiting = true;
                        postMessage(MSG_GET_ALLOC_ADDRESS, GET_ALLOC_LONG_TIME);
                    }
                } else {
                    // 服务器有响应但分配失败
                    Logger.info(TAG, "server response");
                    mWaiting = true;
                    postMessage(MSG_GET_ALLOC_ADDRESS, GET_ALLOC_MEDIUM_TIME);
                }
            } else {
                Logger.info(TAG, "alloc success", "resp", respData.getParams());
                AllocRespData allocRespData = (AllocRespData) respData;
                if (!StringUtils.isEmpty(allocRespData.getHost()) && allocRespData.getPort() > 0) {
                    // mWaiting is cleared before startConnect because isLocked would otherwise
                    // refuse the connect.
                    mWaiting = false;
                    startConnect(allocRespData.getHost(), allocRespData.getPort());
                } else {
                    mWaiting = true;
                    postMessage(MSG_GET_ALLOC_ADDRESS, GET_ALLOC_SHORT_TIME);
                }
            }
        }
    }

    /**
     * Reports the foreground/background state as a type 9 packet. Its body is a header-9
     * GeneralRequest whose params carry the key background. While not connected, the state is not
     * queued; only a new connection is started.
     */
    @Override
    public void background(boolean isBackground) {
        if (!App.isOnline() || !App.isSessionEffective()) {
            return;
        }

        if (connected()) {
            Logger.info(TAG, "background", "background", isBackground);
            if (mSocketClient != null) {
                Packet packet = new Packet((byte) 9);
                packet.setBody(buildData(9, JsonUtils.buildJson("background", isBackground).toString()));
                packet.addFlag((byte) 1).addFlag((byte) 2);
                mSocketClient.write(packet);
            }
        } else {
            Logger.error(TAG, "background, but not connected");
            if (NetworkUtils.isConnected(this)) {
                connect();
            }
        }
    }

    /**
     * The request is cached before the connection check. A message sent while offline is therefore
     * delivered by resendMessage once binding verifies, as long as that happens within the
     * 60-second timeout.
     */
    @Override
    public void sendMessage(int request, String params) {
        if (!App.isOnline() || !App.isSessionEffective()) {
            return;
        }

        saveMessage(request, params);
        // This timed response with code 0 acts as a timeout: if no real response arrives within 60
        // seconds, handlerResponse reports code 0 and drops the cache entry. Each request keeps
        // its own timer.
        Message message = new Message();
        message.what = MSG_MESSAGE_RESPONSE;
        message.arg1 = request;
        message.arg2 = 0;
        postMessage(message, CACHE_MESSAGE_TIME);
        if (connected()) {
            Logger.info(TAG, "sendMessage");
            startSendMessage(request, params);
        } else {
            Logger.error(TAG, "sendMessage, but not connected");
            if (NetworkUtils.isConnected(this)) {
                connect();
            }
        }
    }

    /**
     * Packets whose body is missing or does not parse as a GeneralResponse are ignored, as are
     * headers other than 2, 5 and 6.
     */
    @Override
    public void onChannelRead(Packet packet) {
        if (!App.isOnline() || !App.isSessionEffective()) {
            return;
        }

        if (packet != null) {
            General.GeneralResponse response = getResponse(packet);
            if (response != null) {
                switch (response.getHeader()) {
                    case 2:
                        // 绑定验证响应
                        if (response.getCode() == 1000) {
                            Logger.info(TAG, "verify success");
                            // Code 1000 is the only success. Setting mConnected here is what lets
                            // connected() return true, and resendMessage then replays every cached
                            // request over the verified channel.
                            mConnected = true;
                            mConnecting = false;
                            mLinkingTimes = 0;
                            mBindingTimes = 0;

                            postMessage(MSG_CHANNEL_ACTIVATED, 0);
                            resendMessage();
                        } else {
                            Logger.info(TAG, "verify failed", "mBindingTimes", mBindingTimes);
                            // 验证失败，重试绑定，超过次数则断开连接
                            if (mBindingTimes >= 5) {
                                // Worked trace: with mBindingTimes at 0 to 4, each failure
                                // schedules a rebind in 3 s. A channel therefore gets six
                                // verification attempts before the count reaches 5 and the link is
                                // dropped. disconnect() clears every queued message, so
                                // MSG_CHANNEL_DISABLED must be posted after it to survive.
                                mBindingTimes = 0;
                                mConnected = false;
                                mConnecting = false;
                                disconnect();

                                postMessage(MSG_CHANNEL_DISABLED, 0);
                            } else {
                                mBindingTimes++;
                                postMessage(MSG_TRY_REBINDING, TRY_REBINDING_TIME);
                            }
                        }
                        break;
                    case 6:
                        Logger.info(TAG, "receive message", "params", response.getParams());
                        // 消息响应
                        if (!StringUtils.isEmpty(response.getParams())) {
                            // optInt yields 0 when "request" is absent or not a number. Such a
                            // reply is treated as an incoming chat message and passed straight to
                            // the handler, not through the Handler queue.
                            JSONObject jsonObj = JsonUtils.toJsonObj(response.getParams());
                            if (jsonObj != null) {
                                int request = jsonObj.optInt("request");
                                if (request != 0) {
                                    int code = jsonObj.optInt("code");
                                    Message message = new Message();
                                    message.what = MSG_MESSAGE_RESPONSE;
                                    message.arg1 = request;
                                    message.arg2 = code;
                                    // A zero delay delivers this reply promptly. Pending
                                    // 60-second timeouts for other request ids stay queued.
                                    postMessage(message, 0);
                                } else if (mChannelHandler != null) {
                                    mChannelHandler.onChannelMessage(false, new IMMessage(jsonObj));
                                }
                            }
                        }
                        break;
                    case 5:
                        Logger.info(TAG, "kick user");
                        // 服务器强制断开连接
                        if (App.isOnline()) {
                            // Clearing the online and session flags makes every callback that
                            // checks them return early, so the socket is not rebuilt after a kick.
                            // Only the first kick while online is acted on. MSG_KICK_OUT_USER is
                            // posted after disconnect() so that the message clearing does not
                            // remove it.
                            App.setOnline(false);
                            App.setSessionEffective(false);

                            mAllocating = false;
                            mWaiting = false;
                            mConnecting = false;
                            mConnected = false;
                            disconnect();

                            postMessage(MSG_KICK_OUT_USER, 0);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Needs both the verified flag and a live client channel. If the channel closes before
     * onChannelInactive clears mConnected, this still reports false.
     */
    @Override
    public boolean connected() {
        return mConnected && mSocketClient != null && mSocketClient.isActive();
    }

    /**
     * Full reset: pending retries, timeouts and cached requests are all discarded, so a
     * notification meant for the handler has to be posted afterwards. Unlike most entry points, it
     * has no online or session check.
     */
    @Override
    public void disconnect() {
        Logger.info(TAG, "disconnect");
        if (mSocketCacheMap != null) {
            mSocketCacheMap.clear();
        }

        if (mSocketClient != null) {
            mSocketClient.closeChannel();
        }

        if (mSocketHandler != null) {
            mSocketHandler.removeCallbacksAndMessages(null);
        }

        mAllocating = false;
        mWaiting = false;
        mConnecting = false;
        mConnected = false;

        mLinkingTimes = 0;
        mBindingTimes = 0;
    }

    @Override
    public void onNetworkConnected() {
        connect();
    }

    /**
     * Only the channel is closed here; state flags and pending messages are left as they are.
     */
    @Override
    public void onNetworkDisconnect() {
        if (mSocketClient != null) {
            mSocketClient.closeChannel();
        }
    }

    /**
     * True while any attempt is in progress or a link is established; see the flag comment above.
     */
    private boolean isLocked() {
        return mAllocating || mWaiting || mConnecting || mConnected;
    }

    /**
     * The request id goes into the packet id, and the body is a header-7 GeneralRequest. If the
     * client is gone nothing is written, but the cache entry stays until its timeout.
     */
    private void startSendMessage(int request, String params) {
        Logger.info(TAG, "startSendMessage", "id", request, "content", params);
        if (mSocketClient != null) {
            Packet packet = new Packet((byte) 7);
            packet.setId(request);
            packet.setBody(buildData(7, params));
            packet.addFlag((byte) 1).addFlag((byte) 2);
            mSocketClient.write(packet);
        }
    }

    /**
     * Sends the verification packet (type 2) carrying the push token as deviceId; the server's
     * header-2 reply is handled in onChannelRead. It is skipped unless mConnecting is set, so it
     * does not run once the channel has verified.
     */
    private void startBinding() {
        if (!App.isOnline() || !App.isSessionEffective()) {
            return;
        }

        if (mConnecting) {
            Logger.info(TAG, "startBinding");
            if (mSocketClient != null) {
                String params = JsonUtils.buildJson("deviceId", AppData.getPushToken()).toString();
                Packet packet = new Packet((byte) 2);
                packet.setBody(buildData(2, params));
                packet.addFlag((byte) 1).addFlag((byte) 2);
                mSocketClient.write(packet);
            }
        } else {
            Logger.error(TAG, "startBinding, but not connecting");
        }
    }

    /**
     * Refuses while locked, so callers clear their own flag first. mConnecting is set before
     * connect() so the client's success or failure callback finds it set.
     */
    private void startConnect(String host, int port) {
        if (!App.isOnline() || !App.isSessionEffective()) {
            return;
        }

        if (!isLocked()) {
            Logger.info(TAG, "startConnect");
            mConnecting = true;
            if (mSocketClient != null) {
                mSocketClient.connect(host, port);
            }
        } else {
            Logger.info(TAG, "startConnect, but isLocked");
        }
    }

    /**
     * Replays every cached request in map order. Entries stay cached until answered, so each can
     * be sent again after a later reconnect.
     */
    private void resendMessage() {
        Logger.info(TAG, "resendMessage", "size", mSocketCacheMap.size());
        for (Map.Entry<Integer, String> cache : mSocketCacheMap.entrySet()) {
            startSendMessage(cache.getKey(), cache.getValue());
        }
    }

    /**
     * Reports each cached request at most once. The real reply and the 60-second timeout both
     * arrive here, and whichever comes first removes the entry, so the other is ignored. Example:
     * request 42 answered with code 1000 after 2 s is reported as (42, 1000), and its timeout at
     * 60 s then finds no entry.
     */
    private void handlerResponse(int request, int code) {
        Logger.info(TAG, "handlerResponse", "id", request, "code", code);
        if (mSocketCacheMap != null && mSocketCacheMap.containsKey(request)) {
            mSocketCacheMap.remove(request);
            if (mChannelHandler != null) {
                mChannelHandler.onChannelResponse(request, code);
            }
        }
    }

    private void saveMessage(int request, String params) {
        Logger.info(TAG, "saveCacheMessage", "id", request, "content", params);
        if (mSocketCacheMap != null) {
            mSocketCacheMap.put(request, params);
        }
    }

    /**
     * Every outgoing body is a GeneralRequest carrying the current uid and sid from AppData.
     * Callers pass the same number as header that they use as the packet type.
     */
    private byte[] buildData(int version, String params) {
        Logger.info(TAG, "buildData", "header", version, "params", params);
        General.GeneralRequest.Builder builder = General.GeneralRequest.newBuilder();
        builder.setHeader(version);
        builder.setUid(AppData.getUid());
        builder.setSid(AppData.getSid());
        builder.setParams(params);
        return builder.build().toByteArray();
    }

    /**
     * Returns null instead of throwing, so onChannelRead skips malformed packets.
     */
    private General.GeneralResponse getResponse(Packet packet) {
        if (packet.getBody() != null) {
            try {
                return General.GeneralResponse.parseFrom(packet.getBody());
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Applies the same rule onReceiveResult uses for an allocated address: a non-empty host and a
     * positive port.
     */
    private boolean verifyAddress(String host, int port) {
        return !StringUtils.isEmpty(host) && port > 0;
    }

    private void removeMessage(int what) {
        if (mSocketHandler != null) {
            mSocketHandler.removeMessages(what);
        }
    }

    private void postMessage(Message msg, long time) {
        if (mSocketHandler != null) {
            // Removing any pending message with the same what first keeps at most one of each kind
            // queued, so a later post replaces the earlier one's delay and payload.
            // MSG_MESSAGE_RESPONSE is exempt, so every request keeps its own pending response.
            if (msg.what != MSG_MESSAGE_RESPONSE) {
                mSocketHandler.removeMessages(msg.what);
            }
            mSocketHandler.sendMessageDelayed(msg, time);
        }
    }

    /**
     * This form always removes pending messages of the same code, so a second post moves the timer
     * rather than adding another.
     */
    private void postMessage(int what, long time) {
        if (mSocketHandler != null) {
            mSocketHandler.removeMessages(what);
            mSocketHandler.sendEmptyMessageDelayed(what, time);
        }
    }

    /**
     * Runs the delayed steps. Most cases recheck the flags, since state may have changed while the
     * message was queued.
     */
    private class SocketHandler extends Handler {

        SocketHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GET_ALLOC_ADDRESS:
                    // Fires only for a scheduled retry. mWaiting is cleared first so that isLocked
                    // lets connect() through.
                    if (!mAllocating && mWaiting) {
                        Logger.info(TAG, "msg get alloc");
                        mWaiting = false;
                        connect();
                    } else {
                        Logger.error(TAG, "get alloc, but allocating or not waiting");
                    }
                    break;
                case MSG_RESET_ALLOC_STATE:
                    // Fires when an allocation has been outstanding for 60 s. The attempt is
                    // abandoned and a new one is scheduled in 10 s.
                    if (mAllocating) {
                        Logger.info(TAG, "msg disarm alloc");
                        mAllocating = false;
                        mWaiting = true;
                        postMessage(MSG_GET_ALLOC_ADDRESS, GET_ALLOC_SHORT_TIME);
                    } else {
                        Logger.error(TAG, "disarm alloc, but not allocating");
                    }
                    break;
                case MSG_TRY_RECONNECTING:
                    // mConnecting is cleared before startConnect or connect() because both refuse
                    // while locked. With no network, the attempt is dropped until the next
                    // connectivity broadcast. An address that fails verifyAddress falls back to a
                    // new allocation.
                    if (mConnecting) {
                        Logger.info(TAG, "msg try reconnecting");
                        // 连接时先判断网络
                        if (!NetworkUtils.isConnected(App.getContext())) {
                            mConnecting = false;
                            Logger.info(TAG, "network not connected");
                            break;
                        }
                        // 验证地址是否有效
                        if (verifyAddress((String) msg.obj, msg.arg1)) {
                            Logger.info(TAG, "address verify success");
                            mConnecting = false;
                            startConnect((String) msg.obj, msg.arg1);
                        } else {
                            Logger.info(TAG, "start try connect");
                            mConnecting = false;
                            connect();
                        }
                    } else {
                        Logger.error(TAG, "try reconnecting, but not connecting");
                    }
                    break;
                case MSG_TRY_REBINDING:
                    // Retries verification on the same channel. This needs mConnecting, which a
                    // binding failure below the limit leaves set.
                    if (mConnecting) {
                        Logger.info(TAG, "msg try rebinding");
                        // 连接时先判断网络
                        if (!NetworkUtils.isConnected(App.getContext())) {
                            mConnecting = false;
                            Logger.info(TAG, "network not connected");
                            break;
                        }
                        Logger.info(TAG, "start try rebinding");
                        startBinding();
                    } else {
                        Logger.error(TAG, "try rebinding, but not connecting");
                    }
                    break;
                case MSG_START_RECONNECTING:
                    // No flag is checked here because connect() itself refuses while locked, so
                    // this starts an allocation only when everything is idle.
                    Logger.info(TAG, "msg start reconnecting");
                    if (NetworkUtils.isConnected(App.getContext())) {
                        connect();
                    } else {
                        Logger.info(TAG, "reconnecting, but network not connected");
                    }
                    break;
                case MSG_MESSAGE_RESPONSE:
                    Logger.info(TAG, "msg message response");
                    handlerResponse(msg.arg1, msg.arg2);
                    break;
                case MSG_KICK_OUT_USER:
                    Logger.info(TAG, "msg kick out user");
                    if (mChannelHandler != null) {
                        mChannelHandler.onChannelKickOut();
                    }
                    break;
                case MSG_CHANNEL_ACTIVATED:
                    Logger.info(TAG, "msg channel activated");
                    if (mChannelHandler != null) {
                        mChannelHandler.onChannelActive();
                    }
                    break;
                case MSG_CHANNEL_INACTIVE:
                    Logger.info(TAG, "msg channel state changed");
                    if (mChannelHandler != null) {
                        mChannelHandler.onChannelInactive();
                    }
                    break;
                case MSG_CHANNEL_DISABLED:
                    Logger.info(TAG, "msg channel disabled");
                    if (mChannelHandler != null) {
                        mChannelHandler.onChannelDisable();
                    }
                    break;
            }
        }
    }

    /**
     * Lets a bound client reach the service through the ISocketService interface.
     */
    private class SocketBinder extends Binder implements ISocketBinder {
        @Override
        public ISocketService getService() {
            return SocketService2.this;
        }
    }

    /**
     * Holds the service through a SoftReference and calls nothing once that reference has been
     * cleared.
     */
    private class SocketReceiver extends BroadcastReceiver {

        private SoftReference<ISocketNetReceiver> mReceiver;

        public SocketReceiver(ISocketNetReceiver receiver) {
            mReceiver = new SoftReference<>(receiver);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mReceiver != null) {
                ISocketNetReceiver receiver = mReceiver.get();
                if (receiver != null) {
                    // The current network state picks the call, not the broadcast extras, so any
                    // connectivity change while a network is up leads to a connect attempt.
                    if (NetworkUtils.isConnected(context)) {
                        receiver.onNetworkConnected();
                    } else {
                        receiver.onNetworkDisconnect();
                    }
                }
            }
        }
    }
}
