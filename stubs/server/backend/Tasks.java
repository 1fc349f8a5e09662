// Part of the backend stand-in (the app's servers can't be had): the activity, quest and level
// catalogues, the daily sign-in (once a day; consecutive days move through the sign activity's
// rewards), the daily quests (moved on by the events the app reports, their rewards taken once)
// and the experience that raises a user's level, with the task and level-up messages they send.
package backend;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class Tasks {

    /** The activity type of the daily sign-in. */
    private static final int SIGN_IN = 4;
    // UserQuestData states
    private static final int DOING = 2;
    private static final int COMPLETE = 3;
    private static final int FINISHED = 4;
    // toTypes of the task and home channels' messages
    private static final int TASK_DONE = 10;
    private static final int LEVEL_UP = 12;
    private static final int PAGE = 20;

    /** A user's sign-ins: the last day, the days signed in the current round, and the round. */
    private static final class Sign {
        LocalDate last;
        int count;
        int round;
    }

    /** A user's progress in one daily quest, on the day it was made. */
    private static final class Progress {
        LocalDate day;
        int progress;
        boolean rewarded;
    }

    private final Notices notices;
    private final Map<Integer, Sign> signs = new HashMap<>();
    /** uid -> qid -> progress */
    private final Map<Integer, Map<Integer, Progress>> quests = new HashMap<>();

    Tasks(Notices notices) {
        this.notices = notices;
    }

    void register(Map<String, Map<Byte, Request.Handler>> routes) {
        Map<Byte, Request.Handler> user = routes.get("user");
        user.put(Headers.GET_ACTIVITY_LIST, request -> activities(request, "state"));
        user.put(Headers.GET_ACTIVITY_BY_TYPE, request -> activities(request, "type"));
        user.put(Headers.GET_USER_SIGN_INFO, this::signInfo);
        user.put(Headers.USER_SIGN_IN, this::signIn);
        user.put(Headers.GET_TASK_META_LIST, this::questList);
        user.put(Headers.GET_DAILY_TASK_LIST, this::dailyQuests);
        user.put(Headers.USER_TASK_EVENT, this::event);
        user.put(Headers.GET_TASK_REWARD, this::reward);
        user.put(Headers.GET_LEVEL_LIST, request -> Reply.success().put("list", Json.array(Catalogue.list("levels"))));
    }

    /** The activities whose key has the value sent, all when it is not sent. */
    private Reply activities(Request request, String key) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject activity : Catalogue.list("activities")) {
            if (!request.params.has(key) || activity.optInt(key) == request.params.optInt(key)) {
                list.add(activity);
            }
        }
        return Reply.success().put("list", Json.array(list));
    }

    private static JSONObject signActivity() {
        return Catalogue.find("activities", "type", SIGN_IN);
    }

    /**
     * Where a user stands today before signing in: {days signed, round}. A finished round starts
     * the next (after the last, the first again); a missed day starts the round over.
     */
    private static int[] standing(Sign sign, LocalDate today) {
        if (sign == null) {
            return new int[]{0, 0};
        }
        if (sign.last.equals(today)) {
            return new int[]{sign.count, sign.round};
        }
        JSONArray rounds = signActivity().optJSONArray("reward");
        int count = sign.count;
        int round = sign.round;
        if (count >= rounds.optJSONArray(round).length()) {
            count = 0;
            round = (round + 1) % rounds.length();
        }
        return new int[]{sign.last.equals(today.minusDays(1)) ? count : 0, round};
    }

    private Reply signInfo(Request request) {
        LocalDate today = LocalDate.now();
        Sign sign = signs.get(request.uid);
        int[] standing = standing(sign, today);
        JSONObject data = Json.object("said", signActivity().optInt("aid"), "type", SIGN_IN, "state", 1,
                "checkIn", sign != null && sign.last.equals(today), "count", standing[0],
                "params", Json.object("index", standing[1]).toString());
        return Reply.success().put("data", data);
    }

    /** Once a day: the day's reward of the round is paid; a second sign-in that day is refused. */
    private Reply signIn(Request request) {
        LocalDate today = LocalDate.now();
        Sign sign = signs.computeIfAbsent(request.uid, uid -> new Sign());
        if (today.equals(sign.last)) {
            return Reply.success().put("result", false);
        }
        int[] standing = standing(sign.last == null ? null : sign, today);
        sign.last = today;
        sign.count = standing[0] + 1;
        sign.round = standing[1];
        JSONObject reward = null;
        for (JSONObject day : Json.objects(signActivity().optJSONArray("reward").optJSONArray(sign.round))) {
            if (day.optInt("index") == sign.count) {
                reward = day;
            }
        }
        Account account = request.account;
        JSONObject data = Json.object("count", sign.count, "index", sign.round);
        if (reward != null) {
            Wallet.earn(account, reward.optInt("type"), reward.optInt("count"));
            Json.put(data, "type", reward.optInt("type"));
        }
        Json.put(data, "gold", account.gold);
        Json.put(data, "diamond", account.diamond);
        return Reply.success().put("result", true).put("data", data);
    }

    /** The quests of the type asked for, paged by offset with their full count. */
    private static List<JSONObject> quests(Request request) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject quest : Catalogue.list("quests")) {
            if (!request.params.has("type") || quest.optInt("type") == request.params.optInt("type")) {
                list.add(quest);
            }
        }
        return list;
    }

    private Reply questList(Request request) {
        List<JSONObject> list = quests(request);
        return Reply.success().put("count", list.size()).put("list", Catalogue.page(list, request.start, PAGE));
    }

    /** Today's progress in a quest; a day's progress ends with the day. */
    private Progress progress(int uid, int qid) {
        LocalDate today = LocalDate.now();
        Progress progress = quests.computeIfAbsent(uid, id -> new HashMap<>()).computeIfAbsent(qid, id -> new Progress());
        if (!today.equals(progress.day)) {
            progress.day = today;
            progress.progress = 0;
            progress.rewarded = false;
        }
        return progress;
    }

    private static int state(JSONObject quest, Progress progress) {
        if (progress.rewarded) {
            return FINISHED;
        }
        return progress.progress >= quest.optJSONObject("params").optInt("count") ? COMPLETE : DOING;
    }

    private Reply dailyQuests(Request request) {
        JSONArray list = new JSONArray();
        for (JSONObject quest : quests(request)) {
            Progress progress = progress(request.uid, quest.optInt("qid"));
            list.put(Json.object("qid", quest.optInt("qid"), "subclass", quest.optInt("subclass"),
                    "state", state(quest, progress), "progress", progress.progress));
        }
        return Reply.success().put("count", list.length()).put("list", list);
    }

    /**
     * What the app did (TaskTrigger: type the quest's subclass, subclass its condition, id which
     * one, count how often) moves on today's quests that wait for it; one just completed is told.
     */
    private Reply event(Request request) {
        JSONObject p = request.params;
        if (!p.has("type") || !p.has("subclass") || p.optInt("count") <= 0) {
            return new Reply(Codes.PARAM_ERROR);
        }
        for (JSONObject quest : Catalogue.list("quests")) {
            JSONObject condition = quest.optJSONObject("params");
            if (quest.optInt("subclass") != p.optInt("type") || condition.optInt("cond") != p.optInt("subclass")
                    || condition.optInt("id") != p.optInt("id")) {
                continue;
            }
            Progress progress = progress(request.uid, quest.optInt("qid"));
            if (state(quest, progress) == DOING) {
                progress.progress += p.optInt("count");
                if (state(quest, progress) == COMPLETE) {
                    // the text's key in the app's task language config
                    String name = String.valueOf(quest.optJSONObject("name").optInt("code"));
                    notices.send(request.uid, Notices.TASK, TASK_DONE, 0, 0, name, null);
                }
            }
        }
        return Reply.success();
    }

    /** A completed quest's reward (gold, diamonds, experience), taken once. */
    private Reply reward(Request request) {
        JSONObject quest = Catalogue.find("quests", "qid", request.params.optInt("qid"));
        if (quest == null) {
            return new Reply(Codes.PARAM_ERROR);
        }
        Account account = request.account;
        Progress progress = progress(request.uid, quest.optInt("qid"));
        if (state(quest, progress) != COMPLETE) {
            return Wallet.balances(Reply.result(false), account);
        }
        progress.rewarded = true;
        JSONObject reward = quest.optJSONObject("reward");
        Wallet.earn(account, Wallet.GOLD, reward.optInt("gold"));
        Wallet.earn(account, Wallet.DIAMOND, reward.optInt("diamond"));
        gainExp(account, reward.optInt("exp"));
        return Wallet.balances(Reply.result(true), account);
    }

    /**
     * Experience counts within a level (a level's "exp" is what it takes to pass it); a user who
     * passes one moves to its "next" and is told.
     */
    private void gainExp(Account account, int exp) {
        int old = account.level;
        account.exp += exp;
        JSONObject level = Catalogue.find("levels", "lid", account.level);
        while (level != null && level.optInt("next") > 0 && account.exp >= level.optInt("exp")) {
            account.exp -= level.optInt("exp");
            account.level = level.optInt("next");
            level = Catalogue.find("levels", "lid", account.level);
        }
        if (account.level != old) {
            notices.send(account.uid, Notices.HOME, LEVEL_UP, 0, 0, "", Json.object("old", old, "level", account.level));
        }
    }
}
