/*
 * Sends messages over the app connection and matches the replies to them. send takes a fresh
 * request id, records request id to message id and message id to message, marks the row with state
 * 4 and passes the message's JSON to App.sendMessage. onResponse looks up the request id and
 * stores state 6 for code 1000 or state 5 for any other code. It then drops the message and posts
 * ShareEvent 1701 and IMEvent 1404 on EventBus.
 */
package com.zennono.hula.im;

import android.util.SparseArray;

import com.zennono.hula.core.App;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.db.mgt.IMMessageDBManager;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.event.IMEvent;
import com.zennono.hula.core.event.ShareEvent;

import java.util.LinkedHashMap;

import org.greenrobot.eventbus.EventBus;

class IMSender {

    private LinkedHashMap<String, IMMessage> mSendingMap = new LinkedHashMap<>();

    private static final int SUCCESS = 1000;

    /**
     * Maps each request id to the message id it carried. onResponse removes the entry for every
     * positive request id, whether or not the message was found.
     */
    private SparseArray<String> mRequest = new SparseArray<>();

    synchronized void send(final IMMessage message) {
        // A repeat send of a message that is still pending is ignored and uses no request id.
        if (!mSendingMap.containsKey(message.getMoid())) {
            int reqId = App.getRequestId();
            mSendingMap.put(message.getMoid(), message);
            mRequest.put(reqId, message.getMoid());
            IMMessageDBManager.getInstance().updateState(AppData.getUid(),
                    message.getMoid(), 4);
            App.sendMessage(reqId, message.toJsonData());
        }
    }

    synchronized void onResponse(int reqId, int code) {
        // A request id of zero or less is ignored entirely, and no map is changed.
        if (reqId > 0) {
            String moId = mRequest.get(reqId);
            if (moId != null && mSendingMap.containsKey(moId)) {
                IMMessage message = mSendingMap.get(moId);
                if (message != null) {
                    // For example, code 1000 gives state 6, and any other code, such as 1001,
                    // gives state 5.
                    int state = code == SUCCESS ? 6 : 5;
                    message.setState(state);
                    IMMessageDBManager.getInstance().updateState(AppData.getUid(),
                            message.getMoid(), state);
                    removeSendingMessage(message.getMoid());
                    postShareResult(moId, state);
                    IMEvent event = new IMEvent();
                    event.setId(1404);
                    event.put("chatId", message.getChatId());
                    event.put("chatType", message.getToType());
                    event.put("moId", message.getMoid());
                    event.put("state", state);
                    event.put("contentType", message.getContentType());
                    EventBus.getDefault().post(event);
                } else {
                    // A null value stored under the id is still cleared, so the message id does
                    // not stay blocked.
                    removeSendingMessage(moId);
                }
            }
            mRequest.remove(reqId);
        }
    }


    private void postShareResult(String moId, int state) {
        ShareEvent event = new ShareEvent();
        event.setId(1701);
        event.put("moId", moId);
        // The share result is 1 only for a sent message (state 6) and 0 otherwise.
        event.put("code", state == 6 ? 1 : 0);
        EventBus.getDefault().post(event);
    }


    private void removeSendingMessage(String moId) {
        mSendingMap.remove(moId);
    }


    boolean isSending(String moId) {
        return mSendingMap.containsKey(moId);
    }
}
