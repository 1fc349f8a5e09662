/*
 * Keeps five groups of user settings (general, security, privacy, message and dynamic) as JSON
 * objects. Each group is cached in a static field and mirrored into a string stored through Prefs
 * under a key such as general_setting. Getters parse the stored string on first use and reuse the
 * cached object after that. Whole-object setters replace the cache and write the serialized form
 * back, or an empty string for null. The key/value setters edit the cached object and then persist
 * it through the whole-object setter.
 */
package com.zennono.hula.core;

import com.zennono.hula.core.data.GetUserSettingRespData;
import com.zennono.hula.core.tools.Prefs;
import com.zennono.hula.core.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：用户设置相关辅助类
 */

public class UserSetting {

    /**
     * The five calls touch separate fields and keys, so their order does not matter; each one
     * replaces the cached object and rewrites its stored string.
     */
    public static void save(GetUserSettingRespData setting){
        setGeneral(setting.getGeneral());
        setMessage(setting.getMessage());
        setPrivacy(setting.getPrivacy());
        setSecurity(setting.getSecurity());
        setDynamic(setting.getDynamic());
    }


    /************************************************* General ***********************************************************/
    private static JSONObject sGeneral;

    /**
     * Lazy load that parses the general_setting string, empty if never saved. If parsing gives
     * null, the field stays null, so later calls read and parse the preference again until an
     * object is cached.
     */
    public static JSONObject getGeneral() {
        if (sGeneral == null) {
            String general = Prefs.getUserString("general_setting", "");
            sGeneral = JsonUtils.parseJsonObj(general);
        }
        return sGeneral;
    }

    public static void setGeneral(String general) {
        setGeneral(JsonUtils.parseJsonObj(general));

    }

    /**
     * Null clears the group: the cache becomes null and an empty string is stored, so the next
     * getGeneral() parses that empty string again.
     */
    public static void setGeneral(JSONObject general) {
        sGeneral = general;
        Prefs.setUserString("general_setting", general == null ? "" : general.toString());
    }

    /**
     * Returns false when there is no general object, no streamer key, or a value that optBoolean
     * cannot read as true.
     */
    public static boolean isStreamer() {
        JSONObject setting = getGeneral();
        return setting != null && setting.optBoolean("streamer");
    }

    /************************************************* Security ***********************************************************/
    private static JSONObject sSecurity;

    public static JSONObject getSecurity() {
        if (sSecurity == null) {
            String security = Prefs.getUserString("security_setting", "");
            sSecurity = JsonUtils.parseJsonObj(security);
        }
        return sSecurity;
    }

    public static void setSecurity(String security) {
        setSecurity(JsonUtils.parseJsonObj(security));
    }

    public static void setSecurity(JSONObject security) {
        sSecurity = security;
        Prefs.setUserString("security_setting", sSecurity == null ? "" : sSecurity.toString());
    }

    /************************************************* Privacy ***********************************************************/
    private static JSONObject sPrivacy;

    public static JSONObject getPrivacy() {
        if (sPrivacy == null) {
            String privacy = Prefs.getUserString("privacy_setting", "");
            sPrivacy = JsonUtils.parseJsonObj(privacy);
        }
        return sPrivacy;
    }

    /**
     * Fetches the cached or freshly loaded object, puts the pair, then persists the whole object.
     * putOpt skips the put when the key or value is null, so passing null leaves the existing
     * entry in place rather than removing it.
     */
    public static void setPrivacy(String key, Object value) {
        JSONObject privacy = getPrivacy();
        try {
            privacy.putOpt(key, value);
        } catch (JSONException e) {
            // A JSONException from putOpt, such as one for a non-finite number, is only printed,
            // and the object is still written back.
            e.printStackTrace();
        }
        // The put changes only memory; sending the same cached object through
        // setPrivacy(JSONObject) is what writes it to privacy_setting.
        setPrivacy(sPrivacy);
    }

    public static void setPrivacy(String privacy) {
        setPrivacy(JsonUtils.parseJsonObj(privacy));
    }

    public static void setPrivacy(JSONObject privacy) {
        sPrivacy = privacy;
        Prefs.setUserString("privacy_setting", sPrivacy == null ? "" : sPrivacy.toString());
    }

    /************************************************* Message ***********************************************************/
    private static JSONObject sMessage;

    public static JSONObject getMessage() {
        if (sMessage == null) {
            String message = Prefs.getUserString("message_setting", "");
            sMessage = JsonUtils.parseJsonObj(message);
        }
        return sMessage;
    }

    public static void setMessage(String message) {
        setMessage(JsonUtils.parseJsonObj(message));
    }

    public static void setMessage(JSONObject message) {
        sMessage = message;
        Prefs.setUserString("message_setting", sMessage == null ? "" : sMessage.toString());
    }

    /**
     * Same read, put and persist sequence as setPrivacy(key, value), applied to message_setting.
     */
    public static void setMessage(String key, Object value) {
        JSONObject message = getMessage();
        try {
            message.putOpt(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setMessage(sMessage);
    }

    /************************************************* Dynamic ***********************************************************/
    private static JSONObject sDynamic;

    public static JSONObject getDynamic() {
        if (sDynamic == null) {
            String dynamic = Prefs.getUserString("dynamic_setting", "");
            sDynamic = JsonUtils.parseJsonObj(dynamic);
        }
        return sDynamic;
    }

    public static void setDynamic(String dynamic) {
        setDynamic(JsonUtils.parseJsonObj(dynamic));
    }

    public static void setDynamic(JSONObject dynamic) {
        sDynamic = dynamic;
        Prefs.setUserString("dynamic_setting", sDynamic == null ? "" : sDynamic.toString());
    }

    /**
     * Same sequence again, applied to dynamic_setting.
     */
    public static void setDynamic(String key, Object value) {
        JSONObject dynamic = getDynamic();
        try {
            dynamic.putOpt(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setDynamic(sDynamic);
    }



}
