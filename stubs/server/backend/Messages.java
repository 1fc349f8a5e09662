// Part of the backend stand-in (the app's servers can't be had): chat messages sent on the socket
// and relayed to the other user or to every other member of a group, the messages kept while a
// user was not connected, call events in a group, the official accounts and each user's game mail.
package backend;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

final class Messages {

    private static final int OFFLINE_PAGE = 20;
    // CallG's events: busy, missed call
    private static final int CALL_BUSY = 2051;
    private static final int CALL_MISSED = 2052;

    private final Store store;
    private final Relay relay;
    private final Social social;
    private final Groups groups;
    /** uid -> the user's mail, oldest first */
    private final Map<Integer, List<JSONObject>> mail = new HashMap<>();
    private int nextMailId = 1;

    Messages(Store store, Relay relay, Social social, Groups groups) {
        this.store = store;
        this.relay = relay;
        this.social = social;
        this.groups = groups;
    }

    void register(Map<String, Map<Byte, Request.Handler>> routes, SocketServer socket) {
        socket.register(Headers.SEND_MESSAGE, this::send);
        Map<Byte, Request.Handler> message = routes.get("message");
        message.put(Headers.GET_OFFLINE_MESSAGE_LIST, this::offline);
        message.put(Headers.CALLER_EVENT, this::callEvent);
        message.put(Headers.GET_OFFICIAL_INFO, this::official);
        Map<Byte, Request.Handler> mail = routes.get("mail");
        mail.put(Headers.GET_USER_MAIL_LIST, this::mailList);
        mail.put(Headers.CLEAR_USER_MAIL_LIST, this::clearMail);
        mail.put(Headers.UPDATE_USER_MAIL, this::updateMail);
    }

    /**
     * A message (IMMessage.toJsonData) from the session's user: to a user who has not blocked the
     * sender, or to a group the sender is in. The receiver's chat is the sender's uid or the group.
     */
    private int send(Store.Session session, Request request) {
        JSONObject message = Json.copy(request.params);
        Json.put(message, "from", session.uid);
        String to = message.optString("to");
        Collection<Integer> receivers;
        switch (message.optInt("toType")) {
            case Relay.TO_USER:
                int uid = to.matches("\\d+") ? Integer.parseInt(to) : 0;
                if (!store.accounts.containsKey(uid)) {
                    return Codes.USER_NOT_EXISTS;
                }
                if (social.blocked(session.uid, uid)) {
                    return Codes.BLOCKED;
                }
                Json.put(message, "chatId", String.valueOf(session.uid));
                receivers = List.of(uid);
                break;
            case Relay.TO_GROUP:
                receivers = groups.membersFor(session.uid, to);
                if (receivers == null) {
                    return Codes.NOT_MEMBER;
                }
                Json.put(message, "chatId", to);
                break;
            default:
                return Codes.PARAM_ERROR;
        }
        relay.stamp(message);
        for (Integer receiver : receivers) {
            if (receiver != session.uid) {
                relay.deliver(receiver, Json.copy(message));
            }
        }
        return Codes.SUCCESS;
    }

    /** The messages kept for the user, a page at a time; each is handed out once. */
    private Reply offline(Request request) {
        List<JSONObject> page = relay.takeOffline(request.uid, OFFLINE_PAGE);
        return Reply.success().put("list", Json.array(page)).put("lastFlag", !relay.hasOffline(request.uid));
    }

    /** A call's busy or missed event in a group chat, to its members and back to the caller. */
    private Reply callEvent(Request request) {
        int event = request.params.optInt("event");
        String gid = request.params.optString("chatId");
        Collection<Integer> members = groups.membersFor(request.uid, gid);
        if (event != CALL_BUSY && event != CALL_MISSED || request.params.optInt("toType") != Relay.TO_GROUP) {
            return new Reply(Codes.PARAM_ERROR);
        }
        if (members == null) {
            return new Reply(Codes.NOT_MEMBER);
        }
        JSONObject message = relay.system(Relay.CHAT, Relay.TO_GROUP, gid, Relay.EVENT,
                Relay.event(event, List.of(List.of(request.uid)), null), null);
        for (Integer member : members) {
            if (member != request.uid) {
                relay.deliver(member, Json.copy(message));
            }
        }
        return Reply.result(true).put("list", Json.array(List.of(message)));
    }

    /** An official account (data/officials.json), whose messages every user gets. */
    private Reply official(Request request) {
        JSONObject official = Catalogue.find("officials", "oid", request.params.optString("oid"));
        if (official == null) {
            return new Reply(Codes.PARAM_ERROR);
        }
        return Reply.success().put("subscribe", true).put("data", official);
    }

    /** Mail for the user in a game (a reward, a notice), announced on the mail channel. */
    void mail(int uid, int gameId, String title, String content) {
        JSONObject letter = Json.object("mailId", nextMailId++, "gameId", gameId, "title", title,
                "content", content, "state", 0, "flag", 0, "time", System.currentTimeMillis());
        mail.computeIfAbsent(uid, k -> new ArrayList<>()).add(letter);
        relay.deliver(uid, relay.system(Relay.MAIL, Relay.TO_USER, String.valueOf(uid), 1, title, letter));
    }

    private List<JSONObject> mailOf(Request request) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject letter : mail.getOrDefault(request.uid, List.of())) {
            if (letter.optInt("gameId") == request.params.optInt("gameId")) {
                found.add(letter);
            }
        }
        return found;
    }

    /** The user's mail in the game, newest first, from the offset. */
    private Reply mailList(Request request) {
        List<JSONObject> found = mailOf(request);
        Collections.reverse(found);
        return Reply.success().put("count", found.size())
                .put("list", Json.array(Json.page(found, (int) request.start, Social.PAGE)));
    }

    private Reply clearMail(Request request) {
        mail.getOrDefault(request.uid, new ArrayList<>()).removeAll(mailOf(request));
        return Reply.result(true);
    }

    /** Sets a letter's state (read) and flag (its attachment taken). */
    private Reply updateMail(Request request) {
        for (JSONObject letter : mail.getOrDefault(request.uid, List.of())) {
            if (letter.optInt("mailId") == request.params.optInt("mailId")) {
                Json.put(letter, "state", request.params.optInt("state", letter.optInt("state")));
                Json.put(letter, "flag", request.params.optInt("flag", letter.optInt("flag")));
                return Reply.result(true).put("data", letter);
            }
        }
        return new Reply(Codes.PARAM_ERROR);
    }
}
