// Part of the backend stand-in (the app's servers can't be had): the item catalogue, gifts given
// (paid by the giver, their charm added to the receiver's record), the rankings and profits
// counted from those gifts, and a room gift's barrage to the users in voice rooms.
package backend;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

final class Items {

    /** conType of a gift given in a voice room, its typeArg the room. */
    static final int IN_ROOM = 3;
    /** toType of a gift barrage on the broadcast channel. */
    private static final int GIFT_BARRAGE = 11;
    private static final int PAGE = 20;
    private static final int RANKING_SIZE = 50;
    private static final int TOP = 3;

    /** One gift given: its charm (hits) is what the receiver gained. */
    static final class Gift {
        final int from;
        final int to;
        final int iid;
        final int count;
        final int hits;
        final int conType;
        final int typeArg;
        final long time = System.currentTimeMillis();

        Gift(int from, int to, int iid, int count, int hits, int conType, int typeArg) {
            this.from = from;
            this.to = to;
            this.iid = iid;
            this.count = count;
            this.hits = hits;
            this.conType = conType;
            this.typeArg = typeArg;
        }
    }

    private final Store store;
    private final Rooms rooms;
    private final Notices notices;
    private final List<Gift> gifts = new ArrayList<>();

    Items(Store store, Rooms rooms, Notices notices) {
        this.store = store;
        this.rooms = rooms;
        this.notices = notices;
    }

    void register(Map<String, Map<Byte, Request.Handler>> routes) {
        Map<Byte, Request.Handler> user = routes.get("user");
        user.put(Headers.GET_ITEM_LIST, this::catalogue);
        user.put(Headers.GIVE_USER_ITEM, this::give);
        user.put(Headers.GET_USER_ITEM_LIST, this::received);
        user.put(Headers.GET_GIFT_RECORD, this::record);
        user.put(Headers.GET_GIFT_FRIEND_LIST, this::givers);
        user.put(Headers.GET_RANKING_LIST, this::ranking);
        user.put(Headers.GET_LIVE_ROOM_RANKING_LIST, this::roomRanking);
        user.put(Headers.GET_CHARM_RANKING_LIST, this::charmRanking);
        user.put(Headers.GET_USER_PROFIT, this::profit);
    }

    /** The items of the type asked for, paged by offset with their full count. */
    private Reply catalogue(Request request) {
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject item : Catalogue.list("items")) {
            if (!request.params.has("type") || item.optInt("type") == request.params.optInt("type")) {
                items.add(item);
            }
        }
        return Reply.success().put("count", items.size()).put("list", Catalogue.page(items, request.start, PAGE));
    }

    /**
     * Gives count of an item to another user: the giver pays its price, the receiver gains its
     * charm. Null when given, else the code that refuses it.
     */
    Reply give(Account giver, int to, int iid, int count, int conType, int typeArg) {
        JSONObject item = Catalogue.find("items", "iid", iid);
        if (to == 0 || iid == 0 || count <= 0 || to == giver.uid) {
            return new Reply(Codes.GIFT_PARAM_ERROR);
        }
        if (item == null) {
            return new Reply(Codes.GIFT_NOT_EXISTS);
        }
        Account receiver = store.accounts.get(to);
        if (receiver == null) {
            return new Reply(Codes.USER_NOT_EXISTS);
        }
        if (conType == IN_ROOM && rooms.room(typeArg) == null) {
            return new Reply(Codes.ROOM_PARAM_ERROR);
        }
        if (!Wallet.pay(giver, item.optJSONObject("price"), count)) {
            return new Reply(Codes.NOT_ENOUGH_BALANCE);
        }
        int hits = item.optJSONObject("extend").optInt("hits") * count;
        receiver.hits += hits;
        gifts.add(new Gift(giver.uid, to, iid, count, hits, conType, typeArg));
        if (conType == IN_ROOM) {
            JSONObject barrage = Json.object("uid", giver.uid, "fuid", to, "lrid", typeArg, "iid", iid, "count", count);
            for (int uid : rooms.people()) {
                notices.send(uid, Notices.BROADCAST, GIFT_BARRAGE, 0, giver.uid, "", barrage);
            }
        }
        return Wallet.balances(Reply.result(true).put("hits", hits), giver);
    }

    private Reply give(Request request) {
        JSONObject p = request.params;
        return give(request.account, p.optInt("uid"), p.optInt("iid"), p.optInt("count"), p.optInt("conType"),
                p.optInt("typeArg"));
    }

    /** The items a user received, counted per item, of the item type asked for. */
    private Reply received(Request request) {
        int uid = request.params.optInt("uid", request.uid);
        Map<Integer, Integer> counts = new LinkedHashMap<>();
        for (Gift gift : gifts) {
            JSONObject item = Catalogue.find("items", "iid", gift.iid);
            if (gift.to == uid && (!request.params.has("type") || item.optInt("type") == request.params.optInt("type"))) {
                counts.merge(gift.iid, gift.count, Integer::sum);
            }
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<Integer, Integer> entry : counts.entrySet()) {
            list.put(Json.object("iid", entry.getKey(), "count", entry.getValue()));
        }
        return Reply.success().put("count", list.length()).put("list", list);
    }

    /** The gifts the caller received, newest first, by page number ("start"). */
    private Reply record(Request request) {
        List<JSONObject> records = new ArrayList<>();
        for (int i = gifts.size() - 1; i >= 0; i--) {
            Gift gift = gifts.get(i);
            if (gift.to == request.uid) {
                records.add(Json.object("uid", gift.from, "iid", gift.iid, "count", gift.count, "hits", gift.hits,
                        "time", gift.time));
            }
        }
        return Reply.success().put("count", records.size())
                .put("list", Catalogue.page(records, Math.max(0, (int) request.start) * PAGE, PAGE));
    }

    /** Who gave the user the most charm, paged by offset. */
    private Reply givers(Request request) {
        int uid = request.params.optInt("uid", request.uid);
        List<JSONObject> ranked = rank(sum(gift -> gift.to == uid, gift -> gift.from), false);
        int from = Math.max(0, (int) request.start);
        return Reply.success().put("lastFlag", from + PAGE >= ranked.size())
                .put("list", Catalogue.page(ranked, from, PAGE));
    }

    private interface Key {
        int of(Gift gift);
    }

    /** Charm summed per key over the gifts that match, in the order first met. */
    private Map<Integer, Integer> sum(Predicate<Gift> match, Key key) {
        Map<Integer, Integer> sums = new LinkedHashMap<>();
        for (Gift gift : gifts) {
            if (match.test(gift)) {
                sums.merge(key.of(gift), gift.hits, Integer::sum);
            }
        }
        return sums;
    }

    /** Highest first, ranked from 1: {uid, hits, rank}, or {rid, uid: the owner, ...} for rooms. */
    private List<JSONObject> rank(Map<Integer, Integer> sums, boolean roomKeys) {
        List<Map.Entry<Integer, Integer>> entries = new ArrayList<>(sums.entrySet());
        entries.sort((a, b) -> Integer.compare(b.getValue(), a.getValue()));
        List<JSONObject> ranked = new ArrayList<>();
        for (Map.Entry<Integer, Integer> entry : entries) {
            JSONObject row = roomKeys
                    ? Json.object("rid", entry.getKey(), "uid", rooms.room(entry.getKey()).owner)
                    : Json.object("uid", entry.getKey());
            Json.put(row, "hits", entry.getValue());
            Json.put(row, "rank", ranked.size() + 1);
            ranked.add(row);
        }
        return ranked;
    }

    /**
     * When a ranking's period starts: subclass 3 (and a room's 4) today, 2 this week, 1 (and a
     * room's 5) all time.
     */
    private static long since(int subclass) {
        LocalDate today = LocalDate.now();
        switch (subclass) {
            case 3:
            case 4:
                return startOf(today);
            case 2:
                return startOf(today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)));
            default:
                return 0;
        }
    }

    private static long startOf(LocalDate day) {
        return day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** The GetRankingListRespData2 form: the top rows, the caller's own row and the period's total. */
    private static Reply ranking(List<JSONObject> ranked, int self, boolean roomKeys, int roomId) {
        int total = 0;
        JSONObject own = Json.object("hits", 0, "rank", 0, "roomId", roomId);
        for (JSONObject row : ranked) {
            total += row.optInt("hits");
            if (row.optInt(roomKeys ? "rid" : "uid") == self) {
                Json.put(own, "hits", row.optInt("hits"));
                Json.put(own, "rank", row.optInt("rank"));
            }
        }
        return Reply.success().put("total", total).put("self", own)
                .put("list", Json.array(ranked.subList(0, Math.min(RANKING_SIZE, ranked.size()))));
    }

    /** Type 1 rooms by charm received in them, 2 users by charm given, 3 by charm received. */
    private Reply ranking(Request request) {
        long since = since(request.params.optInt("subclass"));
        int type = request.params.optInt("type");
        if (type == 1) {
            Rooms.Room own = rooms.ownedBy(request.uid);
            int rid = own == null ? 0 : own.rid;
            List<JSONObject> ranked = rank(sum(gift -> gift.time >= since && gift.conType == IN_ROOM,
                    gift -> gift.typeArg), true);
            return ranking(ranked, rid, true, rid);
        }
        if (type != 2 && type != 3) {
            return new Reply(Codes.PARAM_ERROR);
        }
        List<JSONObject> ranked = rank(sum(gift -> gift.time >= since, gift -> type == 2 ? gift.from : gift.to), false);
        return ranking(ranked, request.uid, false, 0);
    }

    /** Who gave the most charm in the room: subclass 4 today, 5 all time. */
    private Reply roomRanking(Request request) {
        int rid = request.params.optInt("lrid");
        if (rooms.room(rid) == null) {
            return new Reply(Codes.ROOM_PARAM_ERROR);
        }
        long since = since(request.params.optInt("subclass"));
        List<JSONObject> ranked = rank(sum(gift -> gift.time >= since && gift.conType == IN_ROOM && gift.typeArg == rid,
                gift -> gift.from), false);
        for (JSONObject row : ranked) {
            Json.put(row, "rid", rid);
        }
        return ranking(ranked, request.uid, false, rid);
    }

    /** The top three of all time: rooms, givers and receivers. */
    private Reply charmRanking(Request request) {
        List<JSONObject> room = rank(sum(gift -> gift.conType == IN_ROOM, gift -> gift.typeArg), true);
        List<JSONObject> sent = rank(sum(gift -> true, gift -> gift.from), false);
        List<JSONObject> receive = rank(sum(gift -> true, gift -> gift.to), false);
        return Reply.success().put("room", Json.array(room.subList(0, Math.min(TOP, room.size()))))
                .put("sent", Json.array(sent.subList(0, Math.min(TOP, sent.size()))))
                .put("receive", Json.array(receive.subList(0, Math.min(TOP, receive.size()))));
    }

    /** The charm the caller received, and received in their own room, by day and month. */
    private Reply profit(Request request) {
        Rooms.Room own = rooms.ownedBy(request.uid);
        int rid = own == null ? -1 : own.rid;
        LocalDate today = LocalDate.now();
        long[] bounds = {startOf(today), Long.MAX_VALUE, startOf(today.minusDays(1)), startOf(today),
                startOf(today.withDayOfMonth(1)), Long.MAX_VALUE,
                startOf(today.withDayOfMonth(1).minusMonths(1)), startOf(today.withDayOfMonth(1))};
        String[] periods = {"Today", "Yesterday", "ThisMonth", "LastMonth"};
        Reply reply = Reply.success();
        for (int i = 0; i < periods.length; i++) {
            int user = 0;
            int room = 0;
            for (Gift gift : gifts) {
                if (gift.time >= bounds[2 * i] && gift.time < bounds[2 * i + 1]) {
                    user += gift.to == request.uid ? gift.hits : 0;
                    room += gift.conType == IN_ROOM && gift.typeArg == rid ? gift.hits : 0;
                }
            }
            reply.put("user" + periods[i], user).put("room" + periods[i], room);
        }
        return reply;
    }
}
