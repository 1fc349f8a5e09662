// Part of the backend stand-in (the app's servers can't be had): friends and friend requests,
// follows, the blacklist, imported contacts, locations and the people lists made from them. A
// friend request and its acceptance reach the other user on the contact channel (msgType 5, the
// IMExtendF extend that ContactChannelHandler reads).
package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.IntPredicate;

import org.json.JSONArray;
import org.json.JSONObject;

final class Social {

    static final int PAGE = 20;
    // ContactChannelHandler: IMExtendF.state of a request and of its acceptance
    private static final int APPLIED = 1;
    private static final int ACCEPTED = 2;
    // GLOBAL_SEARCH types: among the users one follows, among one's fans
    private static final int SEARCH_FOLLOWS = 1;
    private static final int SEARCH_FANS = 2;
    // GET_SELECTED_PEOPLE types: by mutual friends, from the address book
    private static final int MUTUAL = 1;
    private static final int ADDRESS_BOOK = 2;
    private static final double EARTH_METRES = 6_371_000;

    /** A friend request to one user. */
    private static final class Apply {
        final int from;
        final String content;
        /** The name the applicant gives the new friend. */
        final String remark;
        final long time = System.currentTimeMillis();
        int state = APPLIED;

        Apply(int from, String content, String remark) {
            this.from = from;
            this.content = content;
            this.remark = remark;
        }
    }

    /** One user's ties. */
    private static final class Ties {
        /** friend -> the name this user gives the friend */
        final Map<Integer, String> friends = new LinkedHashMap<>();
        /** applicant -> the request made to this user, newest last */
        final Map<Integer, Apply> applies = new LinkedHashMap<>();
        final Set<Integer> follows = new LinkedHashSet<>();
        final Set<Integer> blacklist = new LinkedHashSet<>();
        /** phone number -> name, from the address book */
        final Map<String, String> contacts = new LinkedHashMap<>();
        double[] location;
    }

    private final Store store;
    private final Relay relay;
    private final Map<Integer, Ties> ties = new HashMap<>();

    Social(Store store, Relay relay) {
        this.store = store;
        this.relay = relay;
    }

    void register(Map<String, Map<Byte, Request.Handler>> routes) {
        Map<Byte, Request.Handler> user = routes.get("user");
        user.put(Headers.IMPORT_CONTACT, this::importContacts);
        user.put(Headers.GET_CONTACT_LIST, this::contactList);
        user.put(Headers.GET_FRIEND_LIST, this::friendList);
        user.put(Headers.GET_FRIEND_REQUEST_LIST, this::requestList);
        user.put(Headers.APPLY_MAKE_FRIENDS, r -> answer(apply(r.uid, r.params.optInt("fuid"),
                r.params.optString("content"), r.params.optString("remark"))));
        user.put(Headers.ACCEPT_FRIEND, this::accept);
        user.put(Headers.DELETE_FRIEND, this::deleteFriend);
        user.put(Headers.UPDATE_FRIEND_INFO, this::updateRemark);
        user.put(Headers.FOLLOW_USER, this::follow);
        user.put(Headers.GET_FOLLOW_USER_LIST, r -> fuidList(of(r.uid).follows, (int) r.start));
        user.put(Headers.GET_FANS_LIST, r -> fuidList(fans(r.uid), (int) r.start));
        user.put(Headers.GET_USER_SOCIAL, r -> Reply.success()
                .put("follower", fans(target(r)).size()).put("follow", of(target(r)).follows.size()));
        user.put(Headers.GET_BLACK_LIST, this::blackList);
        user.put(Headers.ADD_BLACK_LIST, this::block);
        user.put(Headers.REMOVE_BLACK_LIST, this::unblock);
        // the user is their own friend, as the app's Relation has it (a group call checks itself too)
        user.put(Headers.CHECK_FRIENDS, r -> check(r, "friend", uid -> uid == r.uid || of(r.uid).friends.containsKey(uid)));
        user.put(Headers.CHECK_BLACKLIST, r -> check(r, "blacklist", uid -> blocked(r.uid, uid)));
        user.put(Headers.GET_SELECTED_PEOPLE, this::selectedPeople);
        Request.Handler details = user.get(Headers.GET_USER_DETAILS_INFO);
        user.put(Headers.GET_USER_DETAILS_INFO, r -> withTies(r, details.handle(r)));
        Map<Byte, Request.Handler> location = routes.get("location");
        location.put(Headers.UPDATE_LOCATION, this::updateLocation);
        location.put(Headers.GET_NEARBY_PEOPLE, this::nearby);
        location.put(Headers.GET_RECOMMEND_LIST, this::recommend);
        // the other kinds (the voice rooms) are searched by the area that registered them first
        Request.Handler others = routes.get("search").get(Headers.GLOBAL_SEARCH);
        routes.get("search").put(Headers.GLOBAL_SEARCH, r -> {
            int type = r.params.optInt("type");
            return type == SEARCH_FOLLOWS || type == SEARCH_FANS || others == null ? search(r) : others.handle(r);
        });
    }

    /** The user details (Users) with whether the caller is a friend of the user and follows them. */
    private Reply withTies(Request request, Reply reply) {
        JSONObject data = reply.params.optJSONObject("data");
        int uid = target(request);
        if (data != null && uid != request.uid) {
            Json.put(data, "friend", isFriend(request.uid, uid));
            Json.put(data, "follow", of(request.uid).follows.contains(uid) ? 1 : 0);
        }
        return reply;
    }

    private Ties of(int uid) {
        return ties.computeIfAbsent(uid, k -> new Ties());
    }

    /** The "uid" param, or the caller when it is left out. */
    private static int target(Request request) {
        return request.params.optInt("uid", request.uid);
    }

    private static Reply answer(int code) {
        return code == Codes.SUCCESS ? Reply.result(true) : new Reply(code);
    }

    boolean isFriend(int uid, int other) {
        return of(uid).friends.containsKey(other);
    }

    /** Whether either of the two has the other on the blacklist. */
    boolean blocked(int uid, int other) {
        return of(uid).blacklist.contains(other) || of(other).blacklist.contains(uid);
    }

    /** The users who follow the user. */
    private List<Integer> fans(int uid) {
        List<Integer> fans = new ArrayList<>();
        for (Map.Entry<Integer, Ties> entry : ties.entrySet()) {
            if (entry.getValue().follows.contains(uid)) {
                fans.add(entry.getKey());
            }
        }
        fans.sort(null);
        return fans;
    }

    /** The users the user might befriend: not the user, no friend, neither blocking the other. */
    List<Account> strangers(int uid) {
        List<Account> strangers = new ArrayList<>();
        for (Account account : store.accounts.values()) {
            if (account.uid != uid && !isFriend(uid, account.uid) && !blocked(uid, account.uid)) {
                strangers.add(account);
            }
        }
        strangers.sort(Comparator.comparingInt((Account a) -> a.uid).reversed());
        return strangers;
    }

    /** A friend request: kept for the user asked, who gets it on the contact channel. */
    int apply(int uid, int fuid, String content, String remark) {
        if (fuid <= 0 || fuid == uid) {
            return Codes.ADD_FRIEND_PARAM_ERROR;
        }
        if (!store.accounts.containsKey(fuid)) {
            return Codes.FRIEND_NOT_EXISTS;
        }
        if (isFriend(uid, fuid)) {
            return Codes.ALREADY_FRIENDS;
        }
        if (blocked(uid, fuid)) {
            return Codes.BLOCKED;
        }
        Apply apply = new Apply(uid, content, remark);
        Map<Integer, Apply> applies = of(fuid).applies;
        applies.remove(uid);
        applies.put(uid, apply);
        relay.deliver(fuid, contactMessage(content, uid, APPLIED, apply.time, ""));
        return Codes.SUCCESS;
    }

    /** Both become friends; the applicant hears of it with the name it gave the new friend. */
    private Reply accept(Request request) {
        int fuid = request.params.optInt("fuid");
        Apply apply = of(request.uid).applies.get(fuid);
        if (apply == null || apply.state != APPLIED) {
            return new Reply(Codes.RELATION_REQUEST_PARAM_ERROR);
        }
        if (blocked(request.uid, fuid)) {
            return new Reply(Codes.BLOCKED);
        }
        apply.state = ACCEPTED;
        Apply mine = of(fuid).applies.get(request.uid);
        if (mine != null) {
            mine.state = ACCEPTED;
        }
        of(request.uid).friends.put(fuid, request.params.optString("remark"));
        of(fuid).friends.put(request.uid, apply.remark);
        relay.deliver(fuid, contactMessage("", request.uid, ACCEPTED, System.currentTimeMillis(), apply.remark));
        return Reply.result(true);
    }

    private JSONObject contactMessage(String content, int uid, int state, long time, String remark) {
        JSONObject extend = Json.object("uid", uid, "state", state, "time", time, "remark", remark);
        return relay.system(Relay.CONTACT, Relay.TO_USER, String.valueOf(uid), Relay.FRIEND, content, extend);
    }

    private Reply deleteFriend(Request request) {
        int uid = request.params.optInt("uid");
        if (uid <= 0) {
            return new Reply(Codes.DELETE_FRIEND_PARAM_ERROR);
        }
        if (!isFriend(request.uid, uid)) {
            return new Reply(Codes.NOT_FRIEND);
        }
        of(request.uid).friends.remove(uid);
        of(uid).friends.remove(request.uid);
        return Reply.result(true);
    }

    private Reply updateRemark(Request request) {
        int fuid = request.params.optInt("fuid");
        if (fuid <= 0) {
            return new Reply(Codes.RELATION_UPDATE_PARAM_ERROR);
        }
        if (!isFriend(request.uid, fuid)) {
            return new Reply(Codes.NOT_FRIEND);
        }
        of(request.uid).friends.put(fuid, request.params.optString("remark"));
        return Reply.result(true);
    }

    private Reply friendList(Request request) {
        Map<Integer, String> friends = of(request.uid).friends;
        JSONArray list = new JSONArray();
        for (Integer uid : Json.page(new ArrayList<>(friends.keySet()), (int) request.start, PAGE)) {
            list.put(Json.object("uid", uid, "remark", friends.get(uid)));
        }
        return Reply.success().put("count", friends.size()).put("list", list);
    }

    /** The requests made to the user, newest first. */
    private Reply requestList(Request request) {
        List<Apply> applies = new ArrayList<>(of(request.uid).applies.values());
        applies.sort(Comparator.comparingLong((Apply a) -> a.time).reversed());
        JSONArray list = new JSONArray();
        for (Apply apply : Json.page(applies, (int) request.start, PAGE)) {
            list.put(Json.object("fid", apply.from, "time", apply.time, "content", apply.content,
                    "state", apply.state));
        }
        return Reply.success().put("count", applies.size()).put("list", list);
    }

    /** Follows the user, or stops following one already followed. */
    private Reply follow(Request request) {
        int uid = request.params.optInt("uid");
        return of(request.uid).follows.remove(uid) ? Reply.result(true) : answer(follow(request.uid, uid));
    }

    int follow(int uid, int other) {
        if (other <= 0 || other == uid) {
            return Codes.RELATION_PARAM_ERROR;
        }
        if (!store.accounts.containsKey(other)) {
            return Codes.USER_NOT_EXISTS;
        }
        if (blocked(uid, other)) {
            return Codes.BLOCKED;
        }
        of(uid).follows.add(other);
        return Codes.SUCCESS;
    }

    private static Reply fuidList(Iterable<Integer> users, int start) {
        List<Integer> all = new ArrayList<>();
        users.forEach(all::add);
        JSONArray list = new JSONArray();
        for (Integer uid : Json.page(all, start, PAGE)) {
            list.put(Json.object("fuid", uid));
        }
        return Reply.success().put("count", all.size()).put("list", list);
    }

    private Reply blackList(Request request) {
        List<Integer> blacklist = new ArrayList<>(of(request.uid).blacklist);
        JSONArray list = new JSONArray();
        List<Integer> page = Json.page(blacklist, (int) request.start, PAGE);
        for (Integer uid : page) {
            list.put(Json.object("uid", uid));
        }
        return Reply.success().put("list", list)
                .put("lastFlag", (int) request.start + page.size() >= blacklist.size());
    }

    private Reply block(Request request) {
        int uid = request.params.optInt("uid");
        if (uid <= 0 || uid == request.uid || !store.accounts.containsKey(uid)) {
            return new Reply(Codes.BLACKLIST_PARAM_ERROR);
        }
        if (!of(request.uid).blacklist.add(uid)) {
            return new Reply(Codes.ALREADY_BLOCKED);
        }
        return Reply.result(true);
    }

    private Reply unblock(Request request) {
        int uid = request.params.optInt("uid");
        if (uid <= 0) {
            return new Reply(Codes.BLACKLIST_PARAM_ERROR);
        }
        return Reply.result(of(request.uid).blacklist.remove(uid));
    }

    /** CHECK_FRIENDS and CHECK_BLACKLIST: for each id of "uid", whether it holds. */
    private static Reply check(Request request, String key, IntPredicate test) {
        JSONArray list = new JSONArray();
        for (Integer uid : Json.ints(request.params, "uid")) {
            list.put(Json.object("uid", uid, key, test.test(uid)));
        }
        return Reply.success().put("list", list);
    }

    /** The address book, phone number -> name; contacts that are users show in the lists below. */
    private Reply importContacts(Request request) {
        JSONObject contacts = request.params.optJSONObject("contact");
        if (contacts == null) {
            return new Reply(Codes.PARAM_ERROR);
        }
        JSONArray phones = contacts.names();
        for (int i = 0; phones != null && i < phones.length(); i++) {
            String phone = phones.optString(i);
            of(request.uid).contacts.put(phone, contacts.optString(phone));
        }
        return Reply.result(true);
    }

    /** The contacts who are users, with whether each is a friend. */
    private Reply contactList(Request request) {
        List<JSONObject> all = new ArrayList<>();
        for (String phone : of(request.uid).contacts.keySet()) {
            Account account = store.findByMobile(phone);
            if (account != null && account.uid != request.uid) {
                all.add(Json.object("fuid", account.uid, "mobile", phone,
                        "friend", isFriend(request.uid, account.uid) ? 1 : 0));
            }
        }
        return Reply.success().put("count", all.size()).put("list", Json.array(Json.page(all, (int) request.start, PAGE)));
    }

    /** People one may know: contacts from the address book, then users with mutual friends. */
    private Reply selectedPeople(Request request) {
        Ties mine = of(request.uid);
        JSONArray book = new JSONArray();
        JSONArray mutual = new JSONArray();
        for (Account account : strangers(request.uid)) {
            if (account.mobile != null && mine.contacts.containsKey(account.mobile)) {
                book.put(Json.object("uid", account.uid, "type", ADDRESS_BOOK));
                continue;
            }
            int count = 0;
            for (Integer friend : of(account.uid).friends.keySet()) {
                if (mine.friends.containsKey(friend)) {
                    count++;
                }
            }
            if (count > 0) {
                mutual.put(Json.object("uid", account.uid, "type", MUTUAL, "count", count));
            }
        }
        for (int i = 0; i < mutual.length(); i++) {
            book.put(mutual.opt(i));
        }
        return Reply.success().put("list", book);
    }

    private Reply updateLocation(Request request) {
        if (!request.params.has("lat") || !request.params.has("lon")) {
            return new Reply(Codes.PARAM_ERROR);
        }
        of(request.uid).location = new double[]{request.params.optDouble("lat"), request.params.optDouble("lon")};
        return Reply.success();
    }

    /** The users who sent a location, nearest first from the point asked about, a page at a time. */
    private Reply nearby(Request request) {
        if (!request.params.has("lat") || !request.params.has("lon")) {
            return new Reply(Codes.PARAM_ERROR);
        }
        double[] here = {request.params.optDouble("lat"), request.params.optDouble("lon")};
        List<Account> located = new ArrayList<>();
        for (Account account : store.accounts.values()) {
            if (account.uid != request.uid && of(account.uid).location != null && !blocked(request.uid, account.uid)) {
                located.add(account);
            }
        }
        located.sort(Comparator.comparingDouble(a -> distance(here, of(a.uid).location)));
        return people(located, (int) request.start, here);
    }

    /** Strangers, newest users first, a page at a time, with their distance when both are located. */
    private Reply recommend(Request request) {
        return people(strangers(request.uid), (int) request.start, of(request.uid).location);
    }

    /** One page of a NearbyUserData list; start is the page number, from 1. */
    private Reply people(List<Account> users, int start, double[] here) {
        int from = (Math.max(start, 1) - 1) * PAGE;
        JSONArray list = new JSONArray();
        for (Account account : Json.page(users, from, PAGE)) {
            double[] there = of(account.uid).location;
            list.put(Json.object("uid", account.uid,
                    "dis", here == null || there == null ? 0 : distance(here, there)));
        }
        return Reply.success().put("list", list).put("lastFlag", from + PAGE >= users.size());
    }

    /** Metres between two latitude/longitude points. */
    private static double distance(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLon = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * EARTH_METRES * Math.asin(Math.sqrt(h));
    }

    /** Users one follows (type 1) or one's fans (type 2) by nickname, shown id or user id. */
    private Reply search(Request request) {
        int type = request.params.optInt("type");
        String keyword = request.params.optString("keyword").trim().toLowerCase();
        if (keyword.isEmpty() || (type != SEARCH_FOLLOWS && type != SEARCH_FANS)) {
            return new Reply(Codes.PARAM_ERROR);
        }
        Iterable<Integer> users = type == SEARCH_FOLLOWS ? of(request.uid).follows : fans(request.uid);
        JSONArray list = new JSONArray();
        for (Integer uid : users) {
            Account account = store.accounts.get(uid);
            if (account.nickName.toLowerCase().contains(keyword) || keyword.equals(account.unionId)
                    || keyword.equals(String.valueOf(uid))) {
                list.put(Json.object("type", type, "fuid", uid));
            }
        }
        return Reply.success().put("count", list.length()).put("list", list);
    }
}
