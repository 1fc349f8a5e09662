/*
 * Holds two server-supplied settings: a client object of key/value pairs and an array of typed
 * config entries. Each setter keeps the value in a static field and saves its string form to
 * Prefs. After a restart, the first read restores it from Prefs. The typed getters return 0 or
 * null when no client object is available. getLiveRoomSubject searches the array for the live room
 * entry and parses its nested params string.
 */
package com.zennono.hula.core;

import com.zennono.hula.core.tools.Prefs;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class Config {

    public static String CODE_ID = "id";
    public static int TYPE_USER = 1;
    public static int TYPE_GROUP = 2;
    public static String USER_KEY = "uid";
    public static String GROUP_KEY = "gid";
    public static String TYPE_KEY = "type";

    private static final int CONFIG_LIVE_ROOM_SUBJECT = 1;

    private static JSONArray mConfig;
    private static JSONObject mClient;

    /**
     * Passing null clears only the in-memory copy. Prefs keeps the old text, so the next getClient
     * reloads it.
     */
    public static void setClient(JSONObject client) {
        mClient = client;

        if (client != null) {
            Prefs.saveClientConfig(mClient.toString());
        }
    }

    /**
     * Works like setClient: null leaves the saved array in Prefs, and the next read reloads it.
     */
    public static void setConfig(JSONArray config) {
        mConfig = config;

        if (config != null) {
            Prefs.saveConfigConfig(config.toString());
        }
    }

    /**
     * The type 1 entry stores its data as a JSON string under "params". Returns null when the
     * entry, the params string or the parsed object is missing, and an empty string when the key
     * is absent from params.
     */
    public static String getLiveRoomSubject(String key) {
        String subject = null;
        JSONObject live = getConfig(CONFIG_LIVE_ROOM_SUBJECT);
        if (live != null) {
            String params = live.optString("params");
            if (!StringUtils.isEmpty(params)) {
                JSONObject paramsObj = JsonUtils.toJsonObj(params);
                if (paramsObj != null) {
                    subject = paramsObj.optString(key);
                }
            }
        }

        return subject;
    }

    public static String getShareMessagerUrl() {
        return getString("messager_url");
    }

    public static String getShareMessagerBtn() {
        return getString("messager_btn");
    }

    public static String getShareMessagerTitle() {
        return getString("messager_title");
    }

    public static String getShareMessagerSubTitle() {
        return getString("messager_sub_title");
    }

    public static String getShareMessagerImage() {
        return getString("messager_image");
    }

    public static String getShareMessagerPageId() {
        return getString("messager_page_id");
    }

    public static String getCodeMark() {
        return getString("code_mark");
    }

    public static String getCodeUrl() {
        return getString("code_url");
    }

    public static String getAgoraAppId() {
        return getString("agora_app_id");
    }

    public static String getAgoraAppId2() {
        return getString("agora_app_id2");
    }

    public static String getAgoraAppId3() {
        return getString("agora_app_id3");
    }

    public static String getActivityInfo() {
        return getString("activity");
    }

    public static int getStartType() {
        return getInt("login_type");
    }

    /**
     * login_id maps game labels to ids. A missing object or label gives 0.
     */
    public static int getStartGameId(String gameLabel) {
        JSONObject gameObj = getJSONObject("login_id");
        return gameObj == null ? 0 : gameObj.optInt(gameLabel);
    }

    public static int getInt(String key) {
        JSONObject client = getClient();
        return client == null ? 0 : client.optInt(key);
    }

    public static String getString(String key) {
        JSONObject client = getClient();
        // Returns null when no client object exists. For a missing key, optString gives an empty
        // string.
        return client == null ? null : client.optString(key);
    }

    public static JSONObject getJSONObject(String key) {
        JSONObject client = getClient();
        return client == null ? null : client.optJSONObject(key);
    }

    private static JSONObject getClient() {
        if (mClient == null) {
            mClient = JsonUtils.toJsonObj(Prefs.getClientConfig());
        }

        return mClient;
    }

    /**
     * Scans the array in order and returns the first entry whose type matches.
     */
    private static JSONObject getConfig(int type) {
        JSONArray config = getConfig();
        if (config != null) {
            int length = config.length();
            for (int i = 0; i < length; i++) {
                JSONObject item = config.optJSONObject(i);
                if (item.optInt("type") == type) {
                    return item;
                }
            }
        }

        return null;
    }

    private static JSONArray getConfig() {
        if (mConfig == null) {
            mConfig = JsonUtils.toJsonArr(Prefs.getConfigConfig());
        }

        return mConfig;
    }

}
