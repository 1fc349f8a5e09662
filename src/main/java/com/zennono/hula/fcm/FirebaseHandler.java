/*
 * Turns an incoming push message's data map into a NotifyMessage and hands it to NotifyManager for
 * display. remoteToNotify reads the payload keys and builds title and body through getText, which
 * prefers a string from FirebaseText over the raw payload text. For toType 1 and 2 it also
 * attaches a JSON params string from getParams, and for toType 2 it prefixes the body with the
 * from_ value.
 */
package com.zennono.hula.fcm;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.notification.NotifyManager;
import com.zennono.hula.notification.NotifyMessage;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseHandler {

    /**
     * The message is built and posted in one step, so whatever remoteToNotify returns, including
     * null, goes straight to createNotification.
     */
    public static void handleMessage(Context context, RemoteMessage message) {
        NotifyMessage msg = remoteToNotify(context, message);
        NotifyManager.getInstance(context).createNotification(context, msg);
    }

    private static NotifyMessage remoteToNotify(Context context, RemoteMessage message) {
        Map<String, String> data = message.getData();
        // A push without a data map yields null rather than an empty message.
        if (data == null) return null;

        NotifyMessage msg = new NotifyMessage();
        // Every message built here gets this same fixed id and the chat-message channel, whatever
        // its type.
        msg.setId("666");
        msg.setChannel(NotifyManager.CHANNEL_CHAT_MESSAGE);
        msg.setNotifyType(data.get("notifyType"));

        String chatId = data.get("chat_id");
        String toType = data.get("toType");
        String titleKey = data.get("titleLocKey");
        String bodyKey = data.get("bodyLocKey");
        String from = data.get("from_");

        // toType selects the case: 1 uses the sender value as the chat id in params, 2 uses
        // chat_id and a sender prefix, and any other value gets only title and body with no
        // params.
        int type = StringUtils.parseInt(toType);
        switch (type) {
            case 1:
                msg.setTitle(getText(context, titleKey, data.get("title")));
                msg.setBody(getText(context, bodyKey, data.get("body")));
                msg.setParams(getParams(String.valueOf(from), type));
                break;
            case 2:
                String prefix = getPrefix(from);
                msg.setTitle(getText(context, titleKey, data.get("title")));
                // getPrefix adds a single space after a non-empty sender, so from_ "x" and body
                // "hi" give "x hi"; an empty sender leaves the body unchanged.
                msg.setBody(prefix + getText(context, bodyKey, data.get("body")));
                msg.setParams(getParams(chatId, type));
                break;
            default:
                msg.setTitle(getText(context, titleKey, data.get("title")));
                msg.setBody(getText(context, bodyKey, data.get("body")));
                break;
        }

        return msg;
    }

    private static String getPrefix(String from) {
        if (!StringUtils.isEmpty(from)) {
            return from + " ";
        } else {
            return "";
        }
    }

    /**
     * A key that parses to a positive id is looked up in FirebaseText, and a non-empty hit
     * replaces the payload text. A key of "0", a missing key, or an id with no table entry falls
     * back to text, which may itself be null.
     */
    private static String getText(Context context, String key, String text) {
        int id = StringUtils.parseInt(key);
        if (id > 0) {
            String temp = FirebaseText.getText(context, id);
            if (!StringUtils.isEmpty(temp)) {
                return temp;
            }
        }
        return text;
    }

    /**
     * Produces {"target":1,"chatId":id,"chatType":type}. If put throws, the error is printed and
     * the object built so far is still serialized.
     */
    private static String getParams(String id, int type) {
        JSONObject object = new JSONObject();
        try {
            object.put("target", 1);
            object.put("chatId", id);
            object.put("chatType", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }
}
