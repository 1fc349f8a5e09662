/*
 * Typed static getters and setters over shared preferences, each reading or writing one key in a
 * named group through PrefsUtils and the application context. Most groups ("device", "app",
 * "account", "config", "temp", "live") have fixed names, so they hold one value per install
 * whichever user is signed in. Per-user data goes in groups whose name ends with AppData.getUid(),
 * such as "user42" or "notification42". The private user* helpers skip work when the uid is 0; the
 * task, remark, order and notification accessors add the uid to the group name without that check.
 * Each getter passes its own default, which is returned until the key has been written.
 */
package com.zennono.hula.core.tools;

import com.zennono.hula.core.App;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.utils.PrefsUtils;

public class Prefs {
    /**
     * Returns 0 until setActionbarHeight has stored a value, so 0 means no height has been saved
     * yet.
     */
    public static int getActionbarHeight() {
        return PrefsUtils.getInt(App.getContext(), "device", "actionbar_height", 0);
    }

    public static void setActionbarHeight(int height) {
        PrefsUtils.putInt(App.getContext(), "device", "actionbar_height", height);
    }

    /**
     * Shares the "device" group with the action bar height; 0 likewise means not yet saved.
     */
    public static int getKeyboardHeight() {
        return PrefsUtils.getInt(App.getContext(), "device", "keyboard_height", 0);
    }

    public static void setKeyboardHeight(int height) {
        PrefsUtils.putInt(App.getContext(), "device", "keyboard_height", height);
    }

    /**
     * Defaults to true, so the first read on a fresh install reports a first visit.
     */
    public static boolean isFirstGamePage() {
        return PrefsUtils.getBoolean(App.getContext(), "app", "first_game_page", true);
    }

    /**
     * Takes no argument and always writes false, and nothing in this class writes true back, so
     * once called the flag stays false.
     */
    public static void setFirstGamePage() {
        PrefsUtils.putBoolean(App.getContext(), "app", "first_game_page", false);
    }

    public static boolean isFirstDiscoverPage() {
        return PrefsUtils.getBoolean(App.getContext(), "app", "first_discover_page", true);
    }

    public static void setFirstDiscoverPage() {
        PrefsUtils.putBoolean(App.getContext(), "app", "first_discover_page", false);
    }

    /**
     * Registration data lives in the shared "app" group rather than a per-user group; it defaults
     * to "" and the step defaults to 0.
     */
    public static String getUserRegisterInfo() {
        return PrefsUtils.getString(App.getContext(), "app", "register_info", "");
    }

    public static void saveUserRegisterInfo(String registerInfo) {
        PrefsUtils.putString(App.getContext(), "app", "register_info", registerInfo);
    }

    public static int getUserRegisterStep() {
        return PrefsUtils.getInt(App.getContext(), "app", "register_step", 0);
    }

    public static void setUserRegisterStep(int step) {
        PrefsUtils.putInt(App.getContext(), "app", "register_step", step);
    }

    /**
     * A value of 0 means no prompt time has been saved yet.
     */
    public static long getGiftConsumePromptTime() {
        return PrefsUtils.getLong(App.getContext(), "app", "send_gift_prompt_time", 0);
    }

    public static void setGiftConsumePromptTime(long time) {
        PrefsUtils.putLong(App.getContext(), "app", "send_gift_prompt_time", time);
    }

    /**
     * Every "account" key uses a fixed group name with no uid in it, so saving for a new user
     * overwrites the previous user's values. Defaults are 0 for numbers and "" for strings.
     */
    public static int getSavedUserId() {
        return PrefsUtils.getInt(App.getContext(), "account", "user_id", 0);
    }

    public static void setSavedUserId(int userId) {
        PrefsUtils.putInt(App.getContext(), "account", "user_id", userId);
    }

    public static String getSavedSessionId() {
        return PrefsUtils.getString(App.getContext(), "account", "session_id", "");
    }

    public static void setSavedSessionId(String sessionId) {
        PrefsUtils.putString(App.getContext(), "account", "session_id", sessionId);
    }

    public static int getSavedUserGold() {
        return PrefsUtils.getInt(App.getContext(), "account", "user_gold", 0);
    }

    public static void setSavedUserGold(int gold) {
        PrefsUtils.putInt(App.getContext(), "account", "user_gold", gold);
    }

    public static int getSavedUserDiamond() {
        return PrefsUtils.getInt(App.getContext(), "account", "user_diamond", 0);
    }

    public static void setSavedUserDiamond(int diamond) {
        PrefsUtils.putInt(App.getContext(), "account", "user_diamond", diamond);
    }

    public static int getSavedUserFollowing() {
        return PrefsUtils.getInt(App.getContext(), "account", "user_following", 0);
    }

    public static void setSavedUserFollowing(int count) {
        PrefsUtils.putInt(App.getContext(), "account", "user_following", count);
    }

    public static int getSavedUserFollowers() {
        return PrefsUtils.getInt(App.getContext(), "account", "user_followers", 0);
    }

    public static void setSavedUserFollowers(int count) {
        PrefsUtils.putInt(App.getContext(), "account", "user_followers", count);
    }

    /**
     * Holds whatever serialized string the caller passes in, stored unchanged; turning it back
     * into data is left to the caller.
     */
    public static String getSavedUserData() {
        return PrefsUtils.getString(App.getContext(), "account", "user_data", "");
    }

    public static void setSavedUserData(String serialized) {
        PrefsUtils.putString(App.getContext(), "account", "user_data", serialized);
    }

    public static String getSavedPushToken() {
        return PrefsUtils.getString(App.getContext(), "account", "push_token", "");
    }

    public static void setSavedPushToken(String token) {
        PrefsUtils.putString(App.getContext(), "account", "push_token", token);
    }

    /**
     * Defaults to false, so nothing counts as expired until setSessionExpired(true) has been
     * written.
     */
    public static boolean isSessionExpired() {
        return PrefsUtils.getBoolean(App.getContext(), "account", "session_expired", false);
    }

    public static void setSessionExpired(boolean expired) {
        PrefsUtils.putBoolean(App.getContext(), "account", "session_expired", expired);
    }

    public static void saveCaptchaInfo(String info) {
        PrefsUtils.putString(App.getContext(), "account", "cache_captcha_info", info);
    }

    /**
     * Unlike the "" defaults above, this getter and getLastPhone default to null, so callers must
     * check for null.
     */
    public static String getCaptchaInfo() {
        return PrefsUtils.getString(App.getContext(), "account", "cache_captcha_info", null);
    }

    public static void saveLastPhone(String phone) {
        PrefsUtils.putString(App.getContext(), "account", "cache_last_phone", phone);
    }

    public static String getLastPhone() {
        return PrefsUtils.getString(App.getContext(), "account", "cache_last_phone", null);
    }

    /**
     * Each config version is a separate int key in the "config" group with a save/get pair and a
     * default of 0.
     */
    public static void saveTaskVersion(int value) {
        PrefsUtils.putInt(App.getContext(), "config", "task_version", value);
    }

    public static int getTaskVersion() {
        return PrefsUtils.getInt(App.getContext(), "config", "task_version", 0);
    }

    public static void saveItemVersion(int value) {
        PrefsUtils.putInt(App.getContext(), "config", "item_version", value);
    }

    public static int getItemVersion() {
        return PrefsUtils.getInt(App.getContext(), "config", "item_version", 0);
    }

    public static void saveVipVersion(int value) {
        PrefsUtils.putInt(App.getContext(), "config", "vip_version", value);
    }

    public static int getVipVersion() {
        return PrefsUtils.getInt(App.getContext(), "config", "vip_version", 0);
    }

    public static void saveLevelVersion(int value) {
        PrefsUtils.putInt(App.getContext(), "config", "level_version", value);
    }

    public static int getLevelVersion() {
        return PrefsUtils.getInt(App.getContext(), "config", "level_version", 0);
    }

    public static void savePermissionVersion(int value) {
        PrefsUtils.putInt(App.getContext(), "config", "permission_version", value);
    }

    public static int getPermissionVersion() {
        return PrefsUtils.getInt(App.getContext(), "config", "permission_version", 0);
    }

    public static void saveLiveTagVersion(int value) {
        PrefsUtils.putInt(App.getContext(), "config", "live_tag_version", value);
    }

    public static int getLiveTagVersion() {
        return PrefsUtils.getInt(App.getContext(), "config", "live_tag_version", 0);
    }

    public static void saveLiveThemeVersion(int value) {
        PrefsUtils.putInt(App.getContext(), "config", "live_theme_version", value);
    }

    public static int getLiveThemeVersion() {
        return PrefsUtils.getInt(App.getContext(), "config", "live_theme_version", 0);
    }

    /**
     * The client, config and version payloads are raw strings that default to "".
     */
    public static void saveClientConfig(String data) {
        PrefsUtils.putString(App.getContext(), "config", "client_config_data", data);
    }

    public static String getClientConfig() {
        return PrefsUtils.getString(App.getContext(), "config", "client_config_data", "");
    }

    public static void saveConfigConfig(String data) {
        PrefsUtils.putString(App.getContext(), "config", "config_config_data", data);
    }

    public static String getConfigConfig() {
        return PrefsUtils.getString(App.getContext(), "config", "config_config_data", "");
    }

    public static void saveVersionData(String data) {
        PrefsUtils.putString(App.getContext(), "config", "version_data", data);
    }

    public static String getVersionData() {
        return PrefsUtils.getString(App.getContext(), "config", "version_data", "");
    }

    /**
     * Reads from group "user" + uid, so uid 42 reads from "user42". When the uid is 0 it returns
     * "" no matter what defaultValue is, so a caller passing null gets "" rather than null while
     * no uid is set.
     */
    public static String getUserString(String key, String defaultValue) {
        Integer uid = AppData.getUid();
        return (uid != 0) ? PrefsUtils.getString(App.getContext(), "user" + uid, key, defaultValue) : "";
    }

    /**
     * When the uid is 0 the write is dropped silently and nothing is stored.
     */
    public static void setUserString(String key, String value) {
        Integer uid = AppData.getUid();
        if (uid != 0) {
            PrefsUtils.putString(App.getContext(), "user" + uid, key, value);
        }
    }

    /**
     * Returns 0 when the uid is 0, ignoring defaultValue.
     */
    private static int getUserInt(String key, int defaultValue) {
        Integer uid = AppData.getUid();
        return (uid != 0) ? PrefsUtils.getInt(App.getContext(), "user" + uid, key, defaultValue) : 0;
    }

    private static void setUserInt(String key, int value) {
        Integer uid = AppData.getUid();
        if (uid != 0) {
            PrefsUtils.putInt(App.getContext(), "user" + uid, key, value);
        }
    }

    /**
     * The && short-circuits, so when the uid is 0 the result is false and defaultValue is never
     * used.
     */
    private static boolean getUserBoolean(String key, boolean defaultValue) {
        Integer uid = AppData.getUid();
        return (uid != 0) && PrefsUtils.getBoolean(App.getContext(), "user" + uid, key, defaultValue);
    }

    private static void setUserBoolean(String key, boolean value) {
        Integer uid = AppData.getUid();
        if (uid != 0) {
            PrefsUtils.putBoolean(App.getContext(), "user" + uid, key, value);
        }
    }

    /**
     * Returns 0 when the uid is 0, ignoring defaultValue.
     */
    private static long getUserLong(String key, long defaultValue) {
        Integer uid = AppData.getUid();
        return (uid != 0) ? PrefsUtils.getLong(App.getContext(), "user" + uid, key, defaultValue) : 0;
    }

    private static void setUserLong(String key, long value) {
        Integer uid = AppData.getUid();
        if (uid != 0) {
            PrefsUtils.putLong(App.getContext(), "user" + uid, key, value);
        }
    }

    /**
     * Stored per user, so each uid keeps its own background URL.
     */
    public static void saveChatGlobalBackground(String url) {
        setUserString("chat_background", url);
    }

    public static String getChatGlobalBackground() {
        return getUserString("chat_background", "");
    }

    public static void setNewDynamic(boolean hasNew) {
        setUserBoolean("has_new_dynamic", hasNew);
    }

    public static boolean hasNewDynamic() {
        return getUserBoolean("has_new_dynamic", false);
    }

    public static int getTopicMessageCount() {
        return getUserInt("topic_message_count", 0);
    }

    public static void setTopicMessageCount(int count) {
        setUserInt("topic_message_count", count);
    }

    /**
     * The null default comes back only when a uid is set; with uid 0 getUserString returns "".
     */
    public static String getTopicDynamicId() {
        return getUserString("topic_message_dynamic_id", null);
    }

    public static void setTopicDynamicId(String dynamicId) {
        setUserString("topic_message_dynamic_id", dynamicId);
    }

    public static String getTopicCommentId() {
        return getUserString("topic_message_comment_id", null);
    }

    public static void setTopicCommentId(String CommentId) {
        setUserString("topic_message_comment_id", CommentId);
    }

    /**
     * Defaults to false, and also reads false whenever the uid is 0.
     */
    public static void setTopicToMoments(boolean isSet) {
        setUserBoolean("topic_send_to_moments", isSet);
    }

    public static boolean getTopicToMoments() {
        return getUserBoolean("topic_send_to_moments", false);
    }

    public static String getApplyContent() {
        return getUserString("apply_content", null);
    }

    public static void setApplyContent(String content) {
        setUserString("apply_content", content);
    }

    /**
     * Stored in the shared "temp" group, so it is not per user; defaults to 0.
     */
    public static int getPlayingGame() {
        return PrefsUtils.getInt(App.getContext(), "temp", "playing_game", 0);
    }

    public static void savePlayingGame(int value) {
        PrefsUtils.putInt(App.getContext(), "temp", "playing_game", value);
    }

    /**
     * No uid guard here: with uid 0 the group becomes "task0". TaskTrigger builds the keys as
     * type_subclass_id, such as "4_17_0".
     */
    public static long getTaskUpdateTime(String key) {
        return PrefsUtils.getLong(App.getContext(), "task" + AppData.getUid(), key, 0);
    }

    public static void setTaskUpdateTime(String key, long time) {
        PrefsUtils.putLong(App.getContext(), "task" + AppData.getUid(), key, time);
    }

    /**
     * The binderId becomes the key text, so binder 7 for uid 42 is key "7" in group "remark42";
     * defaults to null.
     */
    public static String getApplyRemark(int binderId) {
        return PrefsUtils.getString(App.getContext(), "remark" + AppData.getUid(), String.valueOf(binderId),null);
    }

    public static void setApplyRemark(int binderId, String remark) {
        PrefsUtils.putString(App.getContext(), "remark" + AppData.getUid(), String.valueOf(binderId), remark);
    }

    /**
     * Maps an order id to the product id saved for it; 0 means no product was saved for that
     * order.
     */
    public static int getPayOrder(String orderId) {
        return PrefsUtils.getInt(App.getContext(), "order" + AppData.getUid(), orderId, 0);
    }

    public static void savePayOrder(String orderId, int productId) {
        PrefsUtils.putInt(App.getContext(), "order" + AppData.getUid(), orderId, productId);
    }

    /**
     * Every notification value sits in the "notification" + uid group, with no check for uid 0;
     * the times default to 0.
     */
    public static long getNotificationStartTime() {
        return PrefsUtils.getLong(App.getContext(), "notification" + AppData.getUid(), "notification_start_time", 0);
    }

    public static void setNotificationStartTime(long time) {
        PrefsUtils.putLong(App.getContext(), "notification" + AppData.getUid(), "notification_start_time", time);
    }

    public static long getNotificationTodayTime() {
        return PrefsUtils.getLong(App.getContext(), "notification" + AppData.getUid(), "notification_today", 0);
    }

    public static void setNotificationTodayTime(long time) {
        PrefsUtils.putLong(App.getContext(), "notification" + AppData.getUid(), "notification_today", time);
    }

    /**
     * The flag number becomes part of the key, so flag 3 is stored under "notification_flag_3"; it
     * reads false until set.
     */
    public static void setNotificationFlag(int flag, boolean isShow) {
        PrefsUtils.putBoolean(App.getContext(), "notification" + AppData.getUid(), "notification_flag_" + flag, isShow);
    }

    public static boolean getNotificationFlag(int flag) {
        return PrefsUtils.getBoolean(App.getContext(), "notification" + AppData.getUid(), "notification_flag_" + flag, false);
    }

    public static void setNotificationDayTime(long time) {
        PrefsUtils.putLong(App.getContext(), "notification" + AppData.getUid(), "notification_day_time", time);
    }

    public static long getNotificationDayTime() {
        return PrefsUtils.getLong(App.getContext(), "notification" + AppData.getUid(), "notification_day_time", 0);
    }

    /**
     * Stored in the shared "live" group, so it is not per user; defaults to null.
     */
    public static String getLiveMusic() {
        return PrefsUtils.getString(App.getContext(), "live", "live_music_id", null);
    }

    public static void setLiveMusic(String value) {
        PrefsUtils.putString(App.getContext(), "live", "live_music_id", value);
    }
    /**
     * Defaults to 0 when no time has been saved.
     */
    public static long getLastMainTime() {
        return PrefsUtils.getLong(App.getContext(), "app", "last_main_time", 0);
    }

    public static void setLastMainTime(long time) {
        PrefsUtils.putLong(App.getContext(), "app", "last_main_time", time);
    }
}
