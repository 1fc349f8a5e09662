// Part of the backend stand-in (the app's servers can't be had): the channel messages the server
// itself sends over the socket (a like or comment to a moment's author, a room gift's barrage, a
// level-up, a finished task), as the IMMessage that SocketService2 hands to the channel handler
// of its msgType.
package backend;

import java.util.UUID;

import org.json.JSONObject;

final class Notices {

    // msgType: the channel handlers' getType()
    static final int HOME = 2;
    static final int BROADCAST = 3;
    static final int DYNAMIC = 7;
    static final int TASK = 11;

    private final SocketServer socket;

    Notices(SocketServer socket) {
        this.socket = socket;
    }

    /** Pushes the message to the user's socket; false when the user has none bound. */
    boolean send(int to, int msgType, int toType, int contentType, int from, String content, JSONObject extend) {
        JSONObject message = Json.object("msgType", msgType, "toType", toType, "to", String.valueOf(to),
                "contentType", contentType, "from", from, "content", content,
                "moid", UUID.randomUUID().toString().replace("-", ""), "time", System.currentTimeMillis());
        if (extend != null) {
            Json.put(message, "extend", extend.toString());
        }
        return socket.push(to, Headers.PUSH_MESSAGE, Codes.SUCCESS, message.toString());
    }
}
