// Part of the backend stand-in (the app's servers can't be had): the far end of the Agora stand-in
// (stubs/libs/io/agora), in place of Agora's signalling and voice/video cloud. A client opens a
// session with a post to /agora (a signalling log-in, or an engine joining a voice/video channel),
// reads the events meant for it, a JSON object a line, from GET /agora?session=ID, which stays
// open until the session ends, and posts its other operations naming the session. Signalling:
// channels and their members, channel and instant messages, invitations between online accounts
// (received, accepted, refused, ended) and the channel queries. Voice/video: who is in a channel
// and whether their audio or video is muted; no audio or video is carried.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Agora {

    // the signalling SDK's error codes
    private static final int ECODE_NONE = 0;
    private static final int ECODE_KICKED = 103;
    private static final int ECODE_NOT_IN_CHANNEL = 2;
    private static final int ECODE_PEER_OFFLINE = 3;
    private static final int REASON_QUIT = 0;

    /** Ends a session's event stream. */
    private static final JSONObject END = new JSONObject();

    private final Map<String, Session> sessions = new HashMap<>();
    /** signalling account -> its session */
    private final Map<String, Session> online = new HashMap<>();
    private final Map<String, Set<Session>> signalChannels = new HashMap<>();
    private final Map<String, Set<Session>> mediaChannels = new HashMap<>();
    /** [channel, inviter account, invitee account] of the invitations not yet answered or ended */
    private final Set<List<String>> invites = new HashSet<>();
    private int nextSession = 1;

    private static final class Session {
        final String id;
        final String account;
        final int uid;
        /** the voice/video channel joined; null for a signalling session */
        final String media;
        final Set<String> channels = new LinkedHashSet<>();
        boolean audioMuted;
        boolean videoMuted;
        final BlockingQueue<JSONObject> events = new LinkedBlockingQueue<>();

        Session(String id, String account, int uid, String media) {
            this.id = id;
            this.account = account;
            this.uid = uid;
            this.media = media;
        }
    }

    void register(HttpServer http) {
        http.createContext("/agora", this::handle);
    }

    private void handle(HttpExchange exchange) throws IOException {
        if ("GET".equals(exchange.getRequestMethod())) {
            String query = exchange.getRequestURI().getRawQuery();
            Session session;
            synchronized (this) {
                session = query == null ? null : sessions.get(query.replaceFirst("^session=", ""));
            }
            if (session == null) {
                Files.send(exchange, 404, null, null);
            } else {
                stream(exchange, session);
            }
            return;
        }
        JSONObject reply;
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(),
                    StandardCharsets.UTF_8));
            synchronized (this) {
                reply = answer(request);
            }
        } catch (JSONException e) {
            Files.send(exchange, 400, null, null);
            return;
        }
        Files.send(exchange, reply == null ? 404 : 200, "application/json",
                reply == null ? null : reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Writes the session's events as they come; a client gone away ends its session. */
    private void stream(HttpExchange exchange, Session session) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, 0);
        try (OutputStream out = exchange.getResponseBody()) {
            for (JSONObject event = session.events.take(); event != END; event = session.events.take()) {
                out.write((event + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException | InterruptedException e) {
            synchronized (this) {
                end(session, false);
            }
        }
    }

    private JSONObject answer(JSONObject request) {
        String op = request.optString("op");
        if (op.equals("login")) {
            return logIn(request.optString("account"), request.optInt("uid"));
        }
        if (op.equals("join")) {
            return join(request);
        }
        Session session = sessions.get(request.optString("session"));
        if (session == null) {
            return null;
        }
        String channel = request.optString("channel");
        String account = request.optString("account");
        switch (op) {
            case "logout":
            case "leave":
                end(session, true);
                break;
            case "mute":
                mute(session, request);
                break;
            case "channelJoin":
                channelJoin(session, channel);
                break;
            case "channelLeave":
                channelLeave(session, channel, true);
                break;
            case "channelSend":
                if (session.channels.contains(channel)) {
                    for (Session member : signalChannels.get(channel)) {
                        if (member != session) {
                            send(member, "messageChannelReceive", "channel", channel, "account", session.account,
                                    "uid", session.uid, "msg", request.optString("msg"));
                        }
                    }
                    send(session, "messageSendSuccess", "msgId", request.optString("msgId"));
                } else {
                    send(session, "messageSendError", "msgId", request.optString("msgId"),
                            "ecode", ECODE_NOT_IN_CHANNEL);
                }
                break;
            case "instantSend":
                if (online.containsKey(account)) {
                    send(online.get(account), "messageInstantReceive", "account", session.account,
                            "uid", session.uid, "msg", request.optString("msg"));
                    send(session, "messageSendSuccess", "msgId", request.optString("msgId"));
                } else {
                    send(session, "messageSendError", "msgId", request.optString("msgId"), "ecode", ECODE_PEER_OFFLINE);
                }
                break;
            case "invite":
                invite(session, channel, account, request.optString("extra"));
                break;
            case "inviteEnd":
                if (invites.remove(List.of(channel, session.account, account))) {
                    send(online.get(account), "inviteEndByPeer", "channel", channel, "account", session.account,
                            "uid", session.uid, "extra", "");
                }
                send(session, "inviteEndByMyself", "channel", channel, "account", account, "uid", 0);
                break;
            case "inviteAccept":
            case "inviteRefuse":
                // the answer reaches an inviter still online whose invitation is still open
                if (invites.remove(List.of(channel, account, session.account)) && online.containsKey(account)) {
                    send(online.get(account), op.equals("inviteAccept") ? "inviteAcceptedByPeer" : "inviteRefusedByPeer",
                            "channel", channel, "account", session.account, "uid", session.uid,
                            "extra", request.optString("extra"));
                }
                break;
            case "invoke":
                invoke(session, request);
                break;
            default:
                return null;
        }
        return object("session", session.id);
    }

    /** A new log-in of an account ends the account's other session (kicked). */
    private JSONObject logIn(String account, int uid) {
        if (account.isEmpty()) {
            return null;
        }
        Session old = online.get(account);
        if (old != null) {
            send(old, "logout", "ecode", ECODE_KICKED);
            end(old, false);
        }
        Session session = open(account, uid, null);
        online.put(account, session);
        send(session, "loginSuccess", "uid", uid, "fd", 0);
        return object("session", session.id);
    }

    /** An engine joins a voice/video channel: it and the users there learn of each other. */
    private JSONObject join(JSONObject request) {
        String channel = request.optString("channel");
        int uid = request.optInt("uid");
        if (channel.isEmpty()) {
            return null;
        }
        Set<Session> members = mediaChannels.computeIfAbsent(channel, k -> new LinkedHashSet<>());
        for (Session member : new ArrayList<>(members)) {
            if (member.uid == uid) {
                end(member, false);
            }
        }
        Session session = open(String.valueOf(uid), uid, channel);
        session.audioMuted = request.optBoolean("audioMuted");
        session.videoMuted = request.optBoolean("videoMuted");
        send(session, "joinChannelSuccess", "channel", channel, "uid", uid);
        for (Session member : members) {
            announce(member, session);
            announce(session, member);
        }
        members.add(session);
        return object("session", session.id);
    }

    private void announce(Session to, Session user) {
        send(to, "userJoined", "uid", user.uid);
        if (user.audioMuted) {
            send(to, "userMuteAudio", "uid", user.uid, "muted", true);
        }
        if (user.videoMuted) {
            send(to, "userMuteVideo", "uid", user.uid, "muted", true);
        }
    }

    private void mute(Session session, JSONObject request) {
        for (String kind : new String[]{"audio", "video"}) {
            if (request.has(kind) && session.media != null) {
                boolean muted = request.optBoolean(kind);
                if (kind.equals("audio")) {
                    session.audioMuted = muted;
                } else {
                    session.videoMuted = muted;
                }
                for (Session member : mediaChannels.get(session.media)) {
                    if (member != session) {
                        send(member, kind.equals("audio") ? "userMuteAudio" : "userMuteVideo",
                                "uid", session.uid, "muted", muted);
                    }
                }
            }
        }
    }

    private void channelJoin(Session session, String channel) {
        Set<Session> members = signalChannels.computeIfAbsent(channel, k -> new LinkedHashSet<>());
        if (!members.add(session)) {
            return;
        }
        session.channels.add(channel);
        send(session, "channelJoined", "channel", channel);
        JSONArray accounts = new JSONArray();
        JSONArray uids = new JSONArray();
        for (Session member : members) {
            accounts.put(member.account);
            uids.put(member.uid);
            if (member != session) {
                send(member, "channelUserJoined", "account", session.account, "uid", session.uid);
            }
        }
        send(session, "channelUserList", "accounts", accounts, "uids", uids);
    }

    private void channelLeave(Session session, String channel, boolean tell) {
        Set<Session> members = signalChannels.get(channel);
        if (members == null || !members.remove(session)) {
            return;
        }
        session.channels.remove(channel);
        for (Session member : members) {
            send(member, "channelUserLeaved", "account", session.account, "uid", session.uid);
        }
        if (members.isEmpty()) {
            signalChannels.remove(channel);
        }
        if (tell) {
            send(session, "channelLeaved", "channel", channel, "ecode", ECODE_NONE);
        }
    }

    private void invite(Session session, String channel, String account, String extra) {
        Session invitee = online.get(account);
        if (invitee == null) {
            send(session, "inviteFailed", "channel", channel, "account", account, "uid", 0,
                    "ecode", ECODE_PEER_OFFLINE, "extra", extra);
            return;
        }
        invites.add(List.of(channel, session.account, account));
        send(invitee, "inviteReceived", "channel", channel, "account", session.account, "uid", session.uid,
                "extra", extra);
        send(session, "inviteReceivedByPeer", "channel", channel, "account", account, "uid", invitee.uid);
    }

    /** The channel queries the signalling SDK answers: its member count and its members. */
    private void invoke(Session session, JSONObject request) {
        String name = request.optString("name");
        String callId = request.optString("callId");
        JSONObject req;
        try {
            req = new JSONObject(request.optString("req"));
        } catch (JSONException e) {
            send(session, "invokeRet", "callId", callId, "err", e.getMessage());
            return;
        }
        Set<Session> members = signalChannels.getOrDefault(req.optString("name"), Set.of());
        JSONObject resp = object("result", "ok");
        if (name.equals("io.agora.signal.channel_query_num")) {
            put(resp, "num", members.size());
        } else if (name.equals("io.agora.signal.channel_query_userlist")) {
            JSONArray list = new JSONArray();
            for (Session member : members) {
                list.put(new JSONArray().put(member.account).put(member.uid));
            }
            put(resp, "list", list);
        } else {
            send(session, "invokeRet", "callId", callId, "err", "unknown function " + name);
            return;
        }
        send(session, "invokeRet", "callId", callId, "resp", resp.toString());
    }

    private Session open(String account, int uid, String media) {
        Session session = new Session(String.valueOf(nextSession++), account, uid, media);
        sessions.put(session.id, session);
        return session;
    }

    /**
     * A session ends: its user leaves its channels (the others are told), its invitations lapse,
     * and its stream closes after the last event ("logout" or "leaveChannel" when the client asked).
     */
    private void end(Session session, boolean asked) {
        if (sessions.remove(session.id) == null) {
            return;
        }
        if (session.media != null) {
            Set<Session> members = mediaChannels.get(session.media);
            members.remove(session);
            for (Session member : members) {
                send(member, "userOffline", "uid", session.uid, "reason", REASON_QUIT);
            }
            if (asked) {
                send(session, "leaveChannel");
            }
        } else {
            for (String channel : new ArrayList<>(session.channels)) {
                channelLeave(session, channel, false);
            }
            online.remove(session.account, session);
            invites.removeIf(invite -> invite.get(1).equals(session.account) || invite.get(2).equals(session.account));
            if (asked) {
                send(session, "logout", "ecode", ECODE_NONE);
            }
        }
        session.events.add(END);
    }

    private static void send(Session to, String event, Object... keysAndValues) {
        JSONObject json = object("event", event);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            put(json, (String) keysAndValues[i], keysAndValues[i + 1]);
        }
        to.events.add(json);
    }

    private static JSONObject object(String key, Object value) {
        return put(new JSONObject(), key, value);
    }

    private static JSONObject put(JSONObject json, String key, Object value) {
        try {
            return json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
