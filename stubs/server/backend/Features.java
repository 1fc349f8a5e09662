// Part of the backend stand-in (the app's servers can't be had): the featured users and group a new
// user is shown after registering (FeatureActivity), and taking them up: friend requests, follows
// and joining the group.
package backend;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;

final class Features {

    private static final int USERS_PER_SEX = 6;
    // Account.sex
    private static final int MALE = 1;
    private static final int FEMALE = 2;

    private final Social social;
    private final Groups groups;

    Features(Social social, Groups groups) {
        this.social = social;
        this.groups = groups;
    }

    void register(Map<String, Map<Byte, Request.Handler>> routes) {
        routes.get("location").put(Headers.GET_FEATURE_LIST, this::featured);
        routes.get("user").put(Headers.ADD_FEATURE_FRIEND, this::addFriends);
        routes.get("message").put(Headers.ADD_FEATURE_GROUP, this::addGroup);
    }

    /** Users the caller might befriend, newest first, by sex; the fullest group the caller is not in. */
    private Reply featured(Request request) {
        JSONArray female = new JSONArray();
        JSONArray male = new JSONArray();
        for (Account account : social.strangers(request.uid)) {
            JSONArray list = account.sex == FEMALE ? female : account.sex == MALE ? male : null;
            if (list != null && list.length() < USERS_PER_SEX) {
                list.put(Json.object("uid", account.uid, "game", new JSONArray()));
            }
        }
        JSONArray group = new JSONArray();
        for (Groups.Group open : groups.open()) {
            if (!open.members.containsKey(request.uid)) {
                group.put(Json.object("gid", open.gid));
                break;
            }
        }
        return Reply.success().put("female", female).put("male", male).put("group", group);
    }

    /** A friend request to each of "fuid" and a follow of each of "follow", as far as each is allowed. */
    private Reply addFriends(Request request) {
        List<Integer> friends = Json.ints(request.params, "fuid");
        List<Integer> follows = Json.ints(request.params, "follow");
        for (Integer uid : friends) {
            social.apply(request.uid, uid, "", "");
        }
        for (Integer uid : follows) {
            social.follow(request.uid, uid);
        }
        return Reply.success();
    }

    /** Joins the featured group; with none featured ("gid" left out) there is nothing to join. */
    private Reply addGroup(Request request) {
        if (!request.params.has("gid")) {
            return Reply.success();
        }
        return groups.join(request.uid, request.params.optString("gid"), 0, null, false);
    }
}
