// Part of the backend stand-in (the app's servers can't be had): user profiles, currency,
// settings, search and complaints.
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Users {

    private final Store store;

    Users(Store store) {
        this.store = store;
    }

    void register(Map<String, Map<Byte, Request.Handler>> routes) {
        Map<Byte, Request.Handler> user = routes.get("user");
        user.put(Headers.GET_USER_BASIC_LIST, this::basicList);
        user.put(Headers.GET_USER_BASIC_INFO, request -> info(request, false));
        user.put(Headers.GET_USER_DETAILS_INFO, request -> info(request, true));
        user.put(Headers.GET_USER_CURRENCY, request -> Reply.success()
                .put("gold", request.account.gold).put("diamond", request.account.diamond));
        user.put(Headers.UPDATE_USER_BASIC_INFO, this::updateInfo);
        user.put(Headers.SEARCH_USER, this::search);
        user.put(Headers.GET_USER_SETTING, this::settings);
        user.put(Headers.UPDATE_USER_SETTING, this::updateSettings);
        user.put(Headers.GET_USER_SETTING_BY_TYPE, this::settingByType);
        user.put(Headers.COMPLAINT, this::complaint);
        user.put(Headers.GET_ONLINE_INFO, this::onlineInfo);
    }

    /** The "uid" param, or the caller when it is left out (CommonGeneralReqData drops a 0). */
    private Account target(Request request) {
        return store.accounts.get(request.params.optInt("uid", request.uid));
    }

    /** "uid" holds one id or a list, sent as a JSON array or as the list's text ("[1, 2]"). */
    private Reply basicList(Request request) {
        Object value = request.params.opt("uid");
        List<String> ids = new ArrayList<>();
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                ids.add(array.optString(i));
            }
        } else if (value != null) {
            for (String id : value.toString().replaceAll("[\\[\\]\\s]", "").split(",")) {
                ids.add(id);
            }
        }
        JSONArray list = new JSONArray();
        for (String id : ids) {
            Account account = id.matches("\\d+") ? store.accounts.get(Integer.parseInt(id)) : null;
            if (account != null) {
                list.put(account.toJson());
            }
        }
        return Reply.success().put("list", list);
    }

    private Reply info(Request request, boolean details) {
        Account account = target(request);
        if (account == null) {
            return new Reply(Codes.USER_NOT_EXISTS);
        }
        JSONObject data = account.toJson();
        if (details && account == request.account) {
            try {
                data.put("gold", account.gold).put("diamond", account.diamond);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return Reply.success().put("data", data);
    }

    private Reply updateInfo(Request request) {
        request.account.update(request.params);
        return Reply.result(true);
    }

    /** By user id, shown id (unionId) or phone number; uid 0 when nobody matches. */
    private Reply search(Request request) {
        String keyword = request.params.optString("keyword").trim();
        if (keyword.isEmpty()) {
            return new Reply(Codes.PARAM_ERROR);
        }
        int uid = 0;
        for (Account account : store.accounts.values()) {
            if (keyword.equals(String.valueOf(account.uid)) || keyword.equals(account.unionId)
                    || keyword.equals(account.mobile)) {
                uid = account.uid;
                break;
            }
        }
        return Reply.success().put("uid", uid);
    }

    private Reply settings(Request request) {
        Reply reply = Reply.success();
        for (Map.Entry<String, JSONObject> section : request.account.settings.entrySet()) {
            reply.put(section.getKey(), section.getValue().toString());
        }
        return reply;
    }

    /** Each section sent is merged key by key into the stored one. */
    private Reply updateSettings(Request request) {
        boolean changed = false;
        for (Map.Entry<String, JSONObject> section : request.account.settings.entrySet()) {
            JSONObject update = request.params.optJSONObject(section.getKey());
            if (update == null) {
                continue;
            }
            JSONArray keys = update.names();
            for (int i = 0; keys != null && i < keys.length(); i++) {
                String key = keys.optString(i);
                try {
                    section.getValue().put(key, update.opt(key));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                changed = true;
            }
        }
        return changed ? Reply.result(true) : new Reply(Codes.SETTING_EMPTY);
    }

    private Reply settingByType(Request request) {
        Account account = target(request);
        if (account == null) {
            return new Reply(Codes.USER_NOT_EXISTS);
        }
        JSONObject section = account.settings.get(request.params.optString("type"));
        if (section == null) {
            return new Reply(Codes.PARAM_ERROR);
        }
        return Reply.success().put("data", section.toString());
    }

    /** A complaint names the user it is about ("uid") and says why ("content"). */
    private Reply complaint(Request request) {
        if (request.params.optString("content").isEmpty() || request.params.optInt("uid") <= 0) {
            return new Reply(Codes.PARAM_ERROR);
        }
        store.report("complaint", request.uid, request.rawParams);
        return Reply.result(true);
    }

    private Reply onlineInfo(Request request) {
        Account account = request.account;
        JSONObject data = new JSONObject();
        try {
            data.put("state", account.onlineState).put("count", account.onlineCount)
                    .put("params", new JSONObject().put("lastDate", account.lastDate)
                            .put("lastTime", account.lastTime).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return Reply.success().put("data", data);
    }
}
