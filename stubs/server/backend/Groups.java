// Part of the backend stand-in (the app's servers can't be had): chat groups, their members and
// each member's settings. A change reaches every member on the system channel as the group event
// IMChannelHandler reads (IMContent's event number with its lists of user ids), and comes back in
// the reply's "list" for the member who made it.
package backend;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class Groups {

    static final int MAX_MEMBERS = 500;
    // IMContent events: created, members added, members removed, a member left, you were removed,
    // owner changed, renamed
    private static final int CREATED = 2000;
    private static final int ADDED = 2001;
    private static final int REMOVED = 2002;
    private static final int LEFT = 2010;
    private static final int REMOVED_YOU = 2016;
    private static final int OWNER = 2014;
    private static final int RENAMED = 2020;

    /** One member's settings of the group (ChatSetting.parseGroup's keys). */
    private static final class Member {
        String alias = "";
        String background = "";
        int mute;
        boolean keep;
        boolean stick;
        int display;
    }

    static final class Group {
        final String gid;
        int owner;
        String name = "";
        /** The notice as ChatGroupNoticeActivity stores it: its text, author and time in seconds. */
        String notice = "";
        /** The member ids the group's picture is drawn from, as the app made it. */
        String icon = "[]";
        final Map<Integer, Member> members = new LinkedHashMap<>();

        Group(String gid) {
            this.gid = gid;
        }

        JSONObject basic() {
            return Json.object("gid", gid, "icon", icon, "name", name, "guid", owner, "memberCount", members.size());
        }
    }

    private final Store store;
    private final Relay relay;
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private int nextGid = 100_001;

    Groups(Store store, Relay relay) {
        this.store = store;
        this.relay = relay;
    }

    void register(Map<String, Map<Byte, Request.Handler>> routes) {
        Map<Byte, Request.Handler> message = routes.get("message");
        message.put(Headers.CREATE_CHAT_GROUP, this::create);
        message.put(Headers.JOIN_CHAT_GROUP, r -> join(r.uid, r.params.optString("gid"), r.params.optInt("fuid"),
                r.params.opt("icon"), true));
        message.put(Headers.ADD_GROUP_MEMBER, this::addMembers);
        message.put(Headers.REMOVE_GROUP_MEMBER, this::removeMembers);
        message.put(Headers.QUIT_CHAT_GROUP, this::quit);
        message.put(Headers.GET_GROUP_MEMBER_LIST, this::memberList);
        message.put(Headers.GET_GROUP_BASIC, r -> {
            Group group = groups.get(r.params.optString("gid"));
            return group == null ? new Reply(Codes.GROUP_PARAM_ERROR) : reply(group.basic());
        });
        message.put(Headers.GET_GROUP_INFO, this::info);
        message.put(Headers.GET_GROUP_LIST, this::savedList);
        message.put(Headers.UPDATE_GROUP_INFO, this::updateInfo);
        message.put(Headers.UPDATE_GROUP_OWNER, this::updateOwner);
        message.put(Headers.GET_GROUP_SETTING, this::setting);
        message.put(Headers.UPDATE_GROUP_SETTING, this::updateSetting);
    }

    Group get(String gid) {
        return groups.get(gid);
    }

    /** Groups with room for another member, the most members first. */
    List<Group> open() {
        List<Group> open = new ArrayList<>();
        for (Group group : groups.values()) {
            if (group.members.size() < MAX_MEMBERS) {
                open.add(group);
            }
        }
        open.sort((a, b) -> b.members.size() - a.members.size());
        return open;
    }

    private static Reply reply(JSONObject params) {
        Reply reply = Reply.success();
        JSONArray keys = params.names();
        for (int i = 0; keys != null && i < keys.length(); i++) {
            reply.put(keys.optString(i), params.opt(keys.optString(i)));
        }
        return reply;
    }

    /** A member's group, or null for a group that is not there or a user who is not in it. */
    private Group ofMember(Request request) {
        Group group = groups.get(request.params.optString("gid"));
        return group != null && group.members.containsKey(request.uid) ? group : null;
    }

    /**
     * Sends the event to the other members and answers it to the one who made the change, as
     * ChatGroupResultRespData reads it.
     */
    private Reply announce(Group group, int actor, int event, List<? extends List<Integer>> args,
                           JSONObject params) {
        JSONObject message = relay.groupEvent(group.gid, event, args, params);
        for (Integer member : group.members.keySet()) {
            if (member != actor) {
                relay.deliver(member, Json.copy(message));
            }
        }
        return Reply.result(true).put("icon", group.icon).put("list", Json.array(List.of(message)));
    }

    private static void takeIcon(Group group, Object icon) {
        if (icon != null) {
            group.icon = icon.toString();
        }
    }

    /** "member" holds the creator and the users invited, at least one besides the creator. */
    private Reply create(Request request) {
        List<Integer> invited = Json.ints(request.params, "member");
        invited.remove(Integer.valueOf(request.uid));
        invited = new ArrayList<>(new LinkedHashSet<>(invited));
        if (invited.isEmpty() || invited.size() + 1 > MAX_MEMBERS) {
            return new Reply(Codes.GROUP_PARAM_ERROR);
        }
        for (Integer uid : invited) {
            if (!store.accounts.containsKey(uid)) {
                return new Reply(Codes.GROUP_PARAM_ERROR);
            }
        }
        Group group = new Group(String.valueOf(nextGid++));
        group.owner = request.uid;
        takeIcon(group, request.params.opt("icon"));
        group.members.put(request.uid, new Member());
        for (Integer uid : invited) {
            group.members.put(uid, new Member());
        }
        groups.put(group.gid, group);
        return announce(group, request.uid, CREATED, List.of(List.of(request.uid), invited), null).put("gid", group.gid);
    }

    /**
     * A user joins by a shared group card or code; inviter is who shared it (0 for none). The
     * joiner who does not read the reply's list (answered false) is sent the event too.
     */
    Reply join(int uid, String gid, int inviter, Object icon, boolean answered) {
        Group group = groups.get(gid);
        if (group == null) {
            return new Reply(Codes.JOIN_GROUP_PARAM_ERROR);
        }
        if (group.members.containsKey(uid)) {
            return new Reply(Codes.ALREADY_MEMBERS);
        }
        if (group.members.size() >= MAX_MEMBERS) {
            return new Reply(Codes.GROUP_FULL);
        }
        group.members.put(uid, new Member());
        takeIcon(group, icon);
        int by = group.members.containsKey(inviter) ? inviter : uid;
        return announce(group, answered ? uid : 0, ADDED, List.of(List.of(by), List.of(uid)), null);
    }

    private Reply addMembers(Request request) {
        Group group = ofMember(request);
        if (group == null) {
            return new Reply(Codes.NOT_MEMBER);
        }
        List<Integer> added = Json.ints(request.params, "member");
        if (added.isEmpty()) {
            return new Reply(Codes.INVITE_PARAM_ERROR);
        }
        if (added.contains(request.uid)) {
            return new Reply(Codes.INVITE_SELF);
        }
        for (Integer uid : added) {
            if (!store.accounts.containsKey(uid)) {
                return new Reply(Codes.INVITE_PARAM_ERROR);
            }
            if (group.members.containsKey(uid)) {
                return new Reply(Codes.ALREADY_MEMBERS);
            }
        }
        if (group.members.size() + added.size() > MAX_MEMBERS) {
            return new Reply(Codes.GROUP_FULL);
        }
        for (Integer uid : added) {
            group.members.put(uid, new Member());
        }
        takeIcon(group, request.params.opt("icon"));
        return announce(group, request.uid, ADDED, List.of(List.of(request.uid), added), null);
    }

    /** The owner removes members; each removed member is told so, the others see them go. */
    private Reply removeMembers(Request request) {
        Group group = ofMember(request);
        if (group == null) {
            return new Reply(Codes.NOT_MEMBER);
        }
        if (group.owner != request.uid) {
            return new Reply(Codes.NO_GROUP_RIGHT);
        }
        List<Integer> removed = Json.ints(request.params, "member");
        if (removed.isEmpty()) {
            return new Reply(Codes.GROUP_PARAM_ERROR);
        }
        if (removed.contains(group.owner)) {
            return new Reply(Codes.NOT_ON_SELF_OR_OWNER);
        }
        if (!group.members.keySet().containsAll(removed)) {
            return new Reply(Codes.NOT_MEMBER);
        }
        for (Integer uid : removed) {
            group.members.remove(uid);
            relay.deliver(uid, relay.groupEvent(group.gid, REMOVED_YOU, List.of(List.of(uid)), null));
        }
        takeIcon(group, request.params.opt("icon"));
        return announce(group, request.uid, REMOVED, List.of(removed), null);
    }

    /** A member leaves; the owner must hand the group on first. */
    private Reply quit(Request request) {
        Group group = ofMember(request);
        if (group == null) {
            return new Reply(Codes.NOT_MEMBER);
        }
        if (group.owner == request.uid) {
            return new Reply(Codes.OWNER_CANNOT_QUIT);
        }
        group.members.remove(request.uid);
        takeIcon(group, request.params.opt("icon"));
        announce(group, request.uid, LEFT, List.of(List.of(request.uid)), null);
        return Reply.result(true);
    }

    private Reply memberList(Request request) {
        Group group = ofMember(request);
        if (group == null) {
            return new Reply(Codes.NOT_MEMBER);
        }
        JSONArray list = new JSONArray();
        for (Integer uid : Json.page(new ArrayList<>(group.members.keySet()), (int) request.start, Social.PAGE)) {
            list.put(Json.object("mid", uid, "alias", group.members.get(uid).alias));
        }
        return Reply.success().put("count", group.members.size()).put("list", list);
    }

    private Reply info(Request request) {
        Group group = groups.get(request.params.optString("gid"));
        if (group == null) {
            return new Reply(Codes.GROUP_PARAM_ERROR);
        }
        return reply(group.basic()).put("notice", group.notice)
                .put("isMember", group.members.containsKey(request.uid));
    }

    /** The groups the user keeps among the contacts (the "keep" setting). */
    private Reply savedList(Request request) {
        List<Group> saved = new ArrayList<>();
        for (Group group : groups.values()) {
            Member member = group.members.get(request.uid);
            if (member != null && member.keep) {
                saved.add(group);
            }
        }
        JSONArray list = new JSONArray();
        for (Group group : Json.page(saved, (int) request.start, Social.PAGE)) {
            list.put(Json.object("gid", group.gid, "icon", group.icon, "name", group.name,
                    "right", group.owner == request.uid ? 1 : 0));
        }
        return Reply.success().put("count", saved.size()).put("list", list);
    }

    /** A member renames the group; only the owner posts its notice (empty clears it). */
    private Reply updateInfo(Request request) {
        Group group = ofMember(request);
        if (group == null) {
            return new Reply(Codes.NOT_MEMBER);
        }
        if (request.params.has("notice") || !request.params.has("name")) {
            if (group.owner != request.uid) {
                return new Reply(Codes.NO_GROUP_RIGHT);
            }
            String text = request.params.optString("notice");
            group.notice = text.isEmpty() ? "" : Json.object("notice", text, "uid", request.uid,
                    "time", System.currentTimeMillis() / 1000).toString();
            return Reply.result(true);
        }
        group.name = request.params.optString("name");
        return announce(group, request.uid, RENAMED, List.of(List.of(request.uid)), Json.object("name", group.name));
    }

    private Reply updateOwner(Request request) {
        Group group = ofMember(request);
        if (group == null) {
            return new Reply(Codes.NOT_MEMBER);
        }
        if (group.owner != request.uid) {
            return new Reply(Codes.NO_GROUP_RIGHT);
        }
        int owner = request.params.optInt("muid");
        if (owner == request.uid || !group.members.containsKey(owner)) {
            return new Reply(Codes.TRANSFER_PARAM_ERROR);
        }
        group.owner = owner;
        takeIcon(group, request.params.opt("icon"));
        return announce(group, request.uid, OWNER, List.of(List.of(owner)), null);
    }

    private Reply setting(Request request) {
        Group group = ofMember(request);
        if (group == null) {
            return new Reply(Codes.NOT_MEMBER);
        }
        Member member = group.members.get(request.uid);
        return Reply.success().put("gid", group.gid).put("alias", member.alias)
                .put("background", member.background).put("mute", member.mute).put("keep", member.keep)
                .put("stick", member.stick).put("display", member.display)
                .put("muid", String.valueOf(group.owner)).put("right", group.owner == request.uid ? 1 : 0);
    }

    /** Takes the settings present in the request. */
    private Reply updateSetting(Request request) {
        Group group = ofMember(request);
        if (group == null) {
            return new Reply(Codes.NOT_MEMBER);
        }
        Member member = group.members.get(request.uid);
        JSONObject p = request.params;
        member.alias = p.optString("alias", member.alias);
        member.background = p.optString("background", member.background);
        member.mute = p.optInt("mute", member.mute);
        member.keep = p.optBoolean("keep", member.keep);
        member.stick = p.optBoolean("stick", member.stick);
        member.display = p.optInt("display", member.display);
        return Reply.result(true);
    }

    /** The members of a group the user is in, for a message to it; null when the user is not. */
    Collection<Integer> membersFor(int uid, String gid) {
        Group group = groups.get(gid);
        return group != null && group.members.containsKey(uid) ? group.members.keySet() : null;
    }
}
