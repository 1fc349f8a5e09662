// Part of the backend stand-in (the app's servers can't be had): hands messages to a user's socket
// as the packet SocketService2 reads (PUSH_MESSAGE, the IMMessage JSON as params) and keeps them
// for GET_OFFLINE_MESSAGE_LIST while that user is not connected.
package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class Relay {

    // IMMessage.msgType: the channel handler of HulaApp.initChannels that takes the message
    static final int CHAT = 1;
    static final int SYSTEM = 4;
    static final int CONTACT = 5;
    static final int MAIL = 8;
    // IMMessage.fromType of what the server itself sends
    static final int FROM_SERVER = 3;
    // IMMessage.toType and contentType
    static final int TO_USER = 1;
    static final int TO_GROUP = 2;
    static final int EVENT = 9;
    static final int FRIEND = 13;

    private final SocketServer socket;
    private final Map<Integer, List<JSONObject>> offline = new HashMap<>();
    private long nextMoId = 1;
    private long lastTime;

    Relay(SocketServer socket) {
        this.socket = socket;
    }

    /**
     * Gives a message its server id and the server's time, as a relayed message carries them; a
     * later message is a millisecond later at least, so that the times keep the server's order.
     */
    JSONObject stamp(JSONObject message) {
        Json.put(message, "moid", String.valueOf(nextMoId++));
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return Json.put(message, "time", lastTime);
    }

    /** A message the server sends on a channel: content is the text or event JSON of IMContent. */
    JSONObject system(int msgType, int toType, String chatId, int contentType, Object content, Object extend) {
        JSONObject message = Json.object("msgType", msgType, "fromType", FROM_SERVER, "from", 0,
                "toType", toType, "to", chatId, "chatId", chatId, "contentType", contentType,
                "content", content.toString());
        if (extend != null) {
            Json.put(message, "extend", extend.toString());
        }
        return stamp(message);
    }

    /** IMContent of an event: its number, its lists of user ids and its params (or null). */
    static JSONObject event(int event, List<? extends List<Integer>> args, JSONObject params) {
        // JSONArray's copy of a list holds each inner list as an array too
        JSONObject content = Json.object("event", event, "args", new JSONArray(args));
        if (params != null) {
            Json.put(content, "params", params);
        }
        return content;
    }

    /** An event message of a group, on the system channel. */
    JSONObject groupEvent(String gid, int event, List<? extends List<Integer>> args, JSONObject params) {
        return system(SYSTEM, TO_GROUP, gid, EVENT, event(event, args, params), null);
    }

    /** Pushes the message to the user's socket, or keeps it until the user asks for it. */
    void deliver(int uid, JSONObject message) {
        if (!socket.push(uid, Headers.PUSH_MESSAGE, Codes.SUCCESS, message.toString())) {
            offline.computeIfAbsent(uid, k -> new ArrayList<>()).add(message);
        }
    }

    /** The oldest messages kept for the user, at most max of them, which are then given up. */
    List<JSONObject> takeOffline(int uid, int max) {
        List<JSONObject> kept = offline.getOrDefault(uid, new ArrayList<>());
        List<JSONObject> taken = Json.page(kept, 0, max);
        kept.subList(0, taken.size()).clear();
        return taken;
    }

    boolean hasOffline(int uid) {
        return !offline.getOrDefault(uid, List.of()).isEmpty();
    }
}
