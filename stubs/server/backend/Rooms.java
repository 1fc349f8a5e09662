// Part of the backend stand-in (the app's servers can't be had): voice rooms (create, lists,
// enter and exit, seats, members and their roles, silenced users, kick-out, settings, level,
// themes bought, follows) and the live tag and theme catalogues.
package backend;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

final class Rooms {

    // a user's role in a room, as VoiceRoomViews shows it; 0 is a guest
    static final int OWNER = 1;
    static final int ADMIN = 2;
    static final int MEMBER = 4;

    private static final int SEATS = 8;
    private static final int PAGE = 20;
    /** GLOBAL_SEARCH's type for the voice rooms. */
    private static final int SEARCH_ROOMS = 3;
    /** The default theme, free to every room. */
    private static final int DEFAULT_THEME = 1;

    static final class Room {
        final int rid;
        final int owner;
        final long created = System.currentTimeMillis();
        String title = "";
        String content = "";
        String icon = "";
        String code = "";
        JSONArray tag = new JSONArray();
        int decorId;
        int type;
        int subclass;
        int screen;
        int privacy;
        /** Who may take a seat: 0 anyone, 2 members, 3 the owner and admins, 4 the owner. */
        int mic;
        int fee;
        int bonus;
        int themeId = DEFAULT_THEME;
        /** The users in the room now, and who sits on seats 1 to 8 (0 for a free seat; the first is the owner's). */
        final Set<Integer> people = new LinkedHashSet<>();
        final int[] seats = new int[SEATS + 1];
        /** uid -> role and time joined, the owner not among them */
        final Map<Integer, long[]> members = new LinkedHashMap<>();
        final Set<Integer> silent = new LinkedHashSet<>();

        Room(int rid, int owner) {
            this.rid = rid;
            this.owner = owner;
            seats[1] = owner;
        }

        int role(int uid) {
            if (uid == owner) {
                return OWNER;
            }
            long[] member = members.get(uid);
            return member == null ? 0 : (int) member[0];
        }

        int seatOf(int uid) {
            for (int i = 1; i <= SEATS; i++) {
                if (seats[i] == uid) {
                    return i;
                }
            }
            return 0;
        }

        /** Whether the user left a seat; the owner keeps theirs. */
        boolean leaveSeat(int uid) {
            int seat = seatOf(uid);
            if (seat > 0 && uid != owner) {
                seats[seat] = 0;
                return true;
            }
            return false;
        }

        /** Busier rooms first; of two as busy, the newer (the app's count-plus-time cursor). */
        double score() {
            return people.size() + created * 0.0000000000001;
        }
    }

    private final Map<Integer, Room> rooms = new LinkedHashMap<>();
    /** uid -> the rooms the user follows */
    private final Map<Integer, Set<Integer>> follows = new HashMap<>();
    /** uid -> theme id -> when the bought theme expires */
    private final Map<Integer, Map<Integer, Long>> themes = new HashMap<>();
    private int nextRid = 1;

    void register(Map<String, Map<Byte, Request.Handler>> routes) {
        Map<Byte, Request.Handler> live = routes.get("live");
        live.put(Headers.GET_VOICE_ROOM_LIST, this::list);
        live.put(Headers.CREATE_VOICE_ROOM, this::create);
        live.put(Headers.ENTER_VOICE_ROOM, this::enter);
        live.put(Headers.EXIT_VOICE_ROOM, this::exit);
        live.put(Headers.GET_USER_VOICE_ROOM_LIST, this::owned);
        live.put(Headers.GET_FOLLOWED_VOICE_ROOM_LIST, request -> page(request, followed(request.uid)));
        live.put(Headers.GET_JOINED_VOICE_ROOM_LIST, request -> page(request, joined(request.uid)));
        live.put(Headers.GET_RECOMMEND_VOICE_ROOM_LIST, this::recommend);
        live.put(Headers.FOLLOW_LIVE_ROOM, this::follow);
        live.put(Headers.VOICE_ROOM_TAKE_SEAT, this::takeSeat);
        live.put(Headers.VOICE_ROOM_LEAVE_SEAT, this::leaveSeat);
        live.put(Headers.ADD_VOICE_ROOM_MEMBER, this::join);
        live.put(Headers.QUIT_VOICE_ROOM_MEMBER, this::quit);
        live.put(Headers.GET_VOICE_ROOM_MEMBER, this::roles);
        live.put(Headers.GET_VOICE_ROOM_MEMBER_LIST, this::members);
        live.put(Headers.DELETE_VOICE_ROOM_MEMBER, this::deleteMember);
        live.put(Headers.UPDATE_VOICE_ROOM_MEMBER, this::updateMember);
        live.put(Headers.GET_VOICE_ROOM_INFO, this::info);
        live.put(Headers.GET_VOICE_ROOM_BASIC_LIST, this::basicList);
        live.put(Headers.VOICE_ROOM_KICK_OUT_ROOM, this::kickOut);
        live.put(Headers.GET_VOICE_ROOM_BLACK_LIST, this::silentList);
        live.put(Headers.UPDATE_VOICE_ROOM_BLACK_LIST, this::silence);
        live.put(Headers.GET_VOICE_ROOM_SETTING, this::setting);
        live.put(Headers.UPDATE_VOICE_ROOM_SETTING, this::updateSetting);
        live.put(Headers.UPDATE_VOICE_ROOM_LEVEL, this::upgrade);
        live.put(Headers.GET_LIVE_TAG_LIST, request -> Reply.success().put("list", Json.array(Catalogue.list("live_tags"))));
        live.put(Headers.GET_LIVE_THEME_LIST, request -> Reply.success().put("list", Json.array(Catalogue.list("live_themes"))));
        live.put(Headers.GET_USER_LIVE_THEME_LIST, this::ownedThemes);
        live.put(Headers.BUY_USER_LIVE_THEME, this::buyTheme);
        routes.get("search").put(Headers.GLOBAL_SEARCH, this::search);
    }

    /** GLOBAL_SEARCH of type 3: the voice rooms by title, room id or code, busiest first. */
    private Reply search(Request request) {
        String keyword = request.params.optString("keyword").trim().toLowerCase();
        if (keyword.isEmpty() || request.params.optInt("type") != SEARCH_ROOMS) {
            return new Reply(Codes.PARAM_ERROR);
        }
        List<Room> found = new ArrayList<>();
        for (Room room : rooms.values()) {
            if (room.title.toLowerCase().contains(keyword) || keyword.equals(String.valueOf(room.rid))
                    || keyword.equals(room.code)) {
                found.add(room);
            }
        }
        found.sort((a, b) -> Double.compare(b.score(), a.score()));
        JSONArray list = new JSONArray();
        for (Room room : found) {
            list.put(Json.object("type", SEARCH_ROOMS, "fuid", room.rid));
        }
        return Reply.success().put("count", list.length()).put("list", list);
    }

    Room room(int rid) {
        return rooms.get(rid);
    }

    /** The room the user owns, or null. */
    Room ownedBy(int uid) {
        for (Room room : rooms.values()) {
            if (room.owner == uid) {
                return room;
            }
        }
        return null;
    }

    /** Everyone in a room now. */
    Set<Integer> people() {
        Set<Integer> people = new LinkedHashSet<>();
        for (Room room : rooms.values()) {
            people.addAll(room.people);
        }
        return people;
    }

    /** The room of the request's "lrid"; null answers 1700. */
    private Room target(Request request) {
        return rooms.get(request.params.optInt("lrid"));
    }

    /** The RoomObject keys of the lists. */
    private static JSONObject basic(Room room) {
        return Json.object("rid", room.rid, "roomId", shownId(room), "owner", room.owner, "title", room.title,
                "content", room.content, "icon", room.icon, "code", room.code, "tag", room.tag,
                "decorId", room.decorId, "people", room.people.size(), "score", room.score());
    }

    /** The number a room is shown and shared by. */
    private static int shownId(Room room) {
        return 100_000 + room.rid;
    }

    private static JSONArray basics(List<Room> rooms) {
        JSONArray list = new JSONArray();
        for (Room room : rooms) {
            list.put(basic(room));
        }
        return list;
    }

    private static JSONObject level(int decorId) {
        return Catalogue.find("room_levels", "decorId", decorId);
    }

    private static boolean manages(Room room, int uid) {
        int role = room.role(uid);
        return role == OWNER || role == ADMIN;
    }

    /** Rooms by score, from the cursor the app sends (the last score it holds). */
    private Reply list(Request request) {
        List<Room> sorted = new ArrayList<>(rooms.values());
        sorted.sort(Comparator.comparingDouble(Room::score).reversed());
        List<Room> page = new ArrayList<>();
        boolean last = true;
        for (Room room : sorted) {
            if (request.start > 0 && room.score() >= request.start) {
                continue;
            }
            if (page.size() == PAGE) {
                last = false;
                break;
            }
            page.add(room);
        }
        return Reply.success().put("lastFlag", last).put("list", basics(page));
    }

    /**
     * One room a user; its level's price is paid from the balance its price type names. Its owner
     * is a streamer from then on (the general setting "streamer", which shows them their profit).
     */
    private Reply create(Request request) {
        JSONObject p = request.params;
        JSONObject level = level(p.optInt("decorId"));
        if (level == null) {
            return new Reply(Codes.ROOM_PARAM_ERROR);
        }
        if (ownedBy(request.uid) != null) {
            return Reply.result(false);
        }
        if (!Wallet.pay(request.account, level.optInt("price_type"), level.optInt("price_number"))) {
            return new Reply(Codes.NOT_ENOUGH_BALANCE);
        }
        Room room = new Room(nextRid++, request.uid);
        room.decorId = level.optInt("decorId");
        room.type = p.optInt("type");
        room.subclass = p.optInt("subclass");
        room.code = p.optString("code");
        room.screen = p.optInt("screen");
        room.privacy = p.optInt("privacy");
        rooms.put(room.rid, room);
        Json.put(request.account.settings.get("general"), "streamer", true);
        return Wallet.balances(Reply.result(true).put("lrid", room.rid), request.account);
    }

    /**
     * Enters the room, leaving any other; a full room takes no one new. With an "index" (the seat
     * held before a dropped connection) the seat is taken back while it is free.
     */
    private Reply enter(Request request) {
        Room room = target(request);
        if (room == null) {
            return new Reply(Codes.ROOM_PARAM_ERROR);
        }
        int uid = request.uid;
        if (!room.people.contains(uid) && room.people.size() >= level(room.decorId).optInt("user_limit")) {
            return new Reply(Codes.FAILED);
        }
        for (Room other : rooms.values()) {
            if (other != room) {
                other.people.remove(uid);
                other.leaveSeat(uid);
            }
        }
        room.people.add(uid);
        int index = request.params.optInt("index");
        if (index >= 1 && index <= SEATS && room.seats[index] == 0 && !room.silent.contains(uid)) {
            room.leaveSeat(uid);
            room.seats[index] = uid;
        }
        JSONObject info = basic(room);
        Json.put(info, "mic", room.mic);
        Json.put(info, "role", room.role(uid));
        Json.put(info, "privacy", room.privacy);
        Json.put(info, "screen", room.screen);
        Json.put(info, "themeId", room.themeId);
        Json.put(info, "type", room.type);
        Json.put(info, "subclass", room.subclass);
        Json.put(info, "state", 1);
        Json.put(info, "favorite", followed(uid).contains(room));
        Json.put(info, "join", room.role(uid) != 0);
        JSONObject anchor = new JSONObject();
        for (int i = 1; i <= SEATS; i++) {
            Json.put(anchor, String.valueOf(i), room.seats[i]);
        }
        return Reply.success().put("room", info).put("anchor", anchor)
                .put("unwelcome", room.silent.contains(uid)).put("upper", room.seatOf(uid) > 0);
    }

    private Reply exit(Request request) {
        Room room = target(request);
        if (room == null) {
            return new Reply(Codes.ROOM_PARAM_ERROR);
        }
        room.leaveSeat(request.uid);
        return Reply.result(room.people.remove(request.uid));
    }

    /** The rooms a user owns, under "user". */
    private Reply owned(Request request) {
        Room room = ownedBy(request.params.optInt("uid", request.uid));
        return Reply.success().put("user", basics(room == null ? List.of() : List.of(room)));
    }

    private List<Room> followed(int uid) {
        List<Room> list = new ArrayList<>();
        for (int rid : follows.getOrDefault(uid, Set.of())) {
            list.add(rooms.get(rid));
        }
        return list;
    }

    private List<Room> joined(int uid) {
        List<Room> list = new ArrayList<>();
        for (Room room : rooms.values()) {
            if (room.members.containsKey(uid)) {
                list.add(room);
            }
        }
        return list;
    }

    /** A list paged by offset, with its full count. */
    private static Reply page(Request request, List<Room> rooms) {
        int from = Math.min(Math.max(0, (int) request.start), rooms.size());
        return Reply.success().put("count", rooms.size())
                .put("list", basics(rooms.subList(from, Math.min(from + PAGE, rooms.size()))));
    }

    /** The busiest rooms the user neither owns nor follows. */
    private Reply recommend(Request request) {
        List<Room> list = new ArrayList<>();
        List<Room> followed = followed(request.uid);
        for (Room room : rooms.values()) {
            if (room.owner != request.uid && !followed.contains(room)) {
                list.add(room);
            }
        }
        list.sort(Comparator.comparingDouble(Room::score).reversed());
        return page(request, list.subList(0, Math.min(PAGE, list.size())));
    }

    /** Follows the rooms of "favorite"; false when one of them does not exist. */
    private Reply follow(Request request) {
        List<Integer> ids = Json.ints(request.params, "favorite");
        if (ids.isEmpty()) {
            return new Reply(Codes.ROOM_PARAM_ERROR);
        }
        for (int rid : ids) {
            if (!rooms.containsKey(rid)) {
                return Reply.result(false);
            }
        }
        follows.computeIfAbsent(request.uid, uid -> new LinkedHashSet<>()).addAll(ids);
        return Reply.result(true);
    }

    /**
     * A free seat, taken by someone in the room, not silenced, whom the mic setting lets on; the
     * owner has the first seat and no other.
     */
    private Reply takeSeat(Request request) {
        Room room = target(request);
        int index = request.params.optInt("index");
        if (room == null || index < 1 || index > SEATS) {
            return new Reply(Codes.ROOM_PARAM_ERROR);
        }
        int uid = request.uid;
        int role = room.role(uid);
        boolean allowed;
        switch (room.mic) {
            case 2:
                allowed = role != 0;
                break;
            case 3:
                allowed = role == OWNER || role == ADMIN;
                break;
            case 4:
                allowed = role == OWNER;
                break;
            default:
                allowed = true;
        }
        if (!allowed || uid == room.owner && index != 1 || !room.people.contains(uid) || room.silent.contains(uid)
                || room.seats[index] != 0 && room.seats[index] != uid) {
            return Reply.result(false);
        }
        room.leaveSeat(uid);
        room.seats[index] = uid;
        return Reply.result(true);
    }

    /** Leaves one's own seat, or (the owner or an admin) takes another user off theirs. */
    private Reply leaveSeat(Request request) {
        Room room = target(request);
        if (room == null) {
            return new Reply(Codes.ROOM_PARAM_ERROR);
        }
        int uid = request.params.optInt("uid", request.uid);
        if (uid != request.uid && (!manages(room, request.uid) || uid == room.owner)) {
            return Reply.result(false);
        }
        return Reply.result(room.leaveSeat(uid));
    }

    /** Becomes a member, paying the room's fee in diamonds, while the level has room for one. */
    private Reply join(Request request) {
        Room room = target(request);
        if (room == null) {
            return new Reply(Codes.ROOM_PARAM_ERROR);
        }
        Account account = request.account;
        if (room.role(request.uid) != 0 || room.members.size() >= level(room.decorId).optInt("member_limit")) {
            return Wallet.balances(Reply.result(false), account);
        }
        if (!Wallet.pay(account, Wallet.DIAMOND, room.fee)) {
            return new Reply(Codes.NOT_ENOUGH_BALANCE);
        }
        room.members.put(request.uid, new long[]{MEMBER, System.currentTimeMillis()});
        return Wallet.balances(Reply.result(true), account);
    }

    private Reply quit(Request request) {
        Room room = target(request);
        if (room == null) {
            return new Reply(Codes.ROOM_PARAM_ERROR);
        }
        return Reply.result(room.members.remove(request.uid) != null);
    }

    private static JSONObject member(Room room, int uid) {
        long[] member = room.members.get(uid);
        return Json.object("uid", uid, "role", room.role(uid), "time", member == null ? room.created : member[1]);
    }

    /** The roles of the users of "uid" (one id or a list). */
    private Reply roles(Request request) {
        Room room = target(request);
        if (room == null) {
            return new Reply(Codes.ROOM_PARAM_ERROR);
        }
        JSONArray list = new JSONArray();
        for (int uid : Json.ints(request.params, "uid")) {
            list.put(member(room, uid));
        }
        return Reply.success().put("list", list);
    }

    private Reply members(Request request) {
        Room room = target(request);
        if (room == null) {
            return new Reply(Codes.ROOM_PARAM_ERROR);
        }
        List<JSONObject> members = new ArrayList<>();
        for (int uid : room.members.keySet()) {
            members.add(member(room, uid));
        }
        return Reply.success().put("count", members.size()).put("list", Catalogue.page(members, request.start, PAGE));
    }

    /** The owner removes any member, an admin removes plain members. */
    private Reply deleteMember(Request request) {
        Room room = target(request);
        if (room == null) {
            return new Reply(Codes.ROOM_PARAM_ERROR);
        }
        int uid = request.params.optInt("uid");
        int role = room.role(uid);
        if (!manages(room, request.uid) || role == 0 || role == OWNER
                || role == ADMIN && room.role(request.uid) != OWNER) {
            return Reply.result(false);
        }
        room.members.remove(uid);
        return Reply.result(true);
    }

    /** The owner makes a member an admin (within the level's admin limit) or a plain member. */
    private Reply updateMember(Request request) {
        Room room = target(request);
        int role = request.params.optInt("role");
        if (room == null || role != ADMIN && role != MEMBER) {
            return new Reply(Codes.ROOM_PARAM_ERROR);
        }
        long[] member = room.members.get(request.params.optInt("uid"));
        if (room.owner != request.uid || member == null) {
            return Reply.result(false);
        }
        if (role == ADMIN && member[0] != ADMIN) {
            int admins = 0;
            for (long[] other : room.members.values()) {
                admins += other[0] == ADMIN ? 1 : 0;
            }
            if (admins >= level(room.decorId).optInt("admin_limit")) {
                return Reply.result(false);
            }
        }
        member[0] = role;
        return Reply.result(true);
    }

    private Reply info(Request request) {
        Room room = target(request);
        if (room == null) {
            return new Reply(Codes.ROOM_PARAM_ERROR);
        }
        return Reply.success().put("count", room.members.size());
    }

    /** The rooms of "rid" (one id or a list) that exist. */
    private Reply basicList(Request request) {
        List<Room> list = new ArrayList<>();
        for (int rid : Json.ints(request.params, "rid")) {
            if (rooms.containsKey(rid)) {
                list.add(rooms.get(rid));
            }
        }
        return Reply.success().put("list", basics(list));
    }

    /** The owner or an admin sends a user out of the room; not the owner, nor an admin but by the owner. */
    private Reply kickOut(Request request) {
        Room room = target(request);
        if (room == null) {
            return new Reply(Codes.ROOM_PARAM_ERROR);
        }
        int uid = request.params.optInt("uid");
        if (!overrules(room, request.uid, uid) || !room.people.contains(uid)) {
            return Reply.result(false);
        }
        room.people.remove(uid);
        room.leaveSeat(uid);
        return Reply.result(true);
    }

    /** Whether the actor (owner or admin) may act on the target: never the owner, an admin only by the owner. */
    private static boolean overrules(Room room, int actor, int target) {
        int role = room.role(target);
        return manages(room, actor) && target != actor && role != OWNER
                && (role != ADMIN || room.role(actor) == OWNER);
    }

    private Reply silentList(Request request) {
        Room room = target(request);
        if (room == null) {
            return new Reply(Codes.ROOM_PARAM_ERROR);
        }
        JSONArray list = new JSONArray();
        for (int uid : room.silent) {
            list.put(Json.object("uid", uid));
        }
        return Reply.success().put("list", list);
    }

    /** State 1 silences a user (and takes them off their seat), -1 lifts it. */
    private Reply silence(Request request) {
        Room room = target(request);
        int state = request.params.optInt("state");
        if (room == null || state != 1 && state != -1) {
            return new Reply(Codes.ROOM_PARAM_ERROR);
        }
        int uid = request.params.optInt("uid");
        if (!overrules(room, request.uid, uid)) {
            return Reply.result(false);
        }
        if (state > 0) {
            room.silent.add(uid);
            room.leaveSeat(uid);
        } else {
            room.silent.remove(uid);
        }
        return Reply.result(true);
    }

    private Reply setting(Request request) {
        Room room = target(request);
        if (room == null) {
            return new Reply(Codes.ROOM_PARAM_ERROR);
        }
        return Reply.success().put("icon", room.icon).put("title", room.title).put("content", room.content)
                .put("tag", room.tag).put("mic", room.mic).put("fee", room.fee).put("bonus", room.bonus)
                .put("themeId", room.themeId);
    }

    /**
     * The owner or an admin changes the keys sent: a theme must be the default or one the owner
     * holds unexpired, the mic setting 0 to 4, the fee not below 0, the bonus a percentage.
     */
    private Reply updateSetting(Request request) {
        Room room = target(request);
        if (room == null) {
            return new Reply(Codes.ROOM_PARAM_ERROR);
        }
        if (!manages(room, request.uid)) {
            return Reply.result(false);
        }
        JSONObject p = request.params;
        int mic = p.optInt("mic", room.mic);
        int fee = p.optInt("fee", room.fee);
        int bonus = p.optInt("bonus", room.bonus);
        int themeId = p.optInt("themeId", room.themeId);
        if (mic < 0 || mic > 4 || fee < 0 || bonus < 0 || bonus > 100) {
            return new Reply(Codes.ROOM_PARAM_ERROR);
        }
        if (themeId != room.themeId && themeId != DEFAULT_THEME
                && themes.getOrDefault(room.owner, Map.of()).getOrDefault(themeId, 0L) < System.currentTimeMillis()) {
            return Reply.result(false);
        }
        room.icon = p.optString("icon", room.icon);
        room.title = p.optString("title", room.title);
        room.content = p.optString("content", room.content);
        if (p.has("tag")) {
            room.tag = Json.array(Json.ints(p, "tag"));
        }
        room.mic = mic;
        room.fee = fee;
        room.bonus = bonus;
        room.themeId = themeId;
        return Reply.result(true);
    }

    /** The owner raises the room's level, paying the new level's price. */
    private Reply upgrade(Request request) {
        Room room = target(request);
        JSONObject level = level(request.params.optInt("decorId"));
        if (room == null || level == null) {
            return new Reply(Codes.ROOM_PARAM_ERROR);
        }
        if (room.owner != request.uid || level.optInt("decorId") <= room.decorId) {
            return Reply.result(false);
        }
        if (!Wallet.pay(request.account, level.optInt("price_type"), level.optInt("price_number"))) {
            return new Reply(Codes.NOT_ENOUGH_BALANCE);
        }
        room.decorId = level.optInt("decorId");
        return Reply.result(true);
    }

    private Reply ownedThemes(Request request) {
        JSONArray list = new JSONArray();
        long now = System.currentTimeMillis();
        for (Map.Entry<Integer, Long> theme : themes.getOrDefault(request.uid, Map.of()).entrySet()) {
            if (theme.getValue() > now) {
                list.put(Json.object("themeId", theme.getKey(), "expire", theme.getValue()));
            }
        }
        return Reply.success().put("list", list);
    }

    /**
     * The owner buys a theme for its days (added to any left) and the room shows it. The default
     * theme is never sold.
     */
    private Reply buyTheme(Request request) {
        Room room = target(request);
        JSONObject theme = Catalogue.find("live_themes", "tid", request.params.optInt("themeId"));
        if (room == null || theme == null || theme.optInt("tid") == DEFAULT_THEME) {
            return new Reply(Codes.ROOM_PARAM_ERROR);
        }
        Account account = request.account;
        if (room.owner != request.uid) {
            return Wallet.balances(Reply.result(false), account);
        }
        if (!Wallet.pay(account, theme.optJSONObject("price"), 1)) {
            return new Reply(Codes.NOT_ENOUGH_BALANCE);
        }
        Map<Integer, Long> owned = themes.computeIfAbsent(request.uid, uid -> new HashMap<>());
        long from = Math.max(System.currentTimeMillis(), owned.getOrDefault(theme.optInt("tid"), 0L));
        long expire = from + Duration.ofDays(theme.optJSONObject("extend").optInt("duration")).toMillis();
        owned.put(theme.optInt("tid"), expire);
        room.themeId = theme.optInt("tid");
        return Wallet.balances(Reply.result(true).put("expire", expire), account);
    }
}
