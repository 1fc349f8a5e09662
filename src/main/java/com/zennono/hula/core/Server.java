/*
 * Maps service categories to base URLs read from the bundled app config: the server_config object,
 * then the object for the current ENVIRONMENT, then the category key. Web page addresses append a
 * path from disc_config to the web base URL. Each lookup object is cached in a static field once
 * found. Each lookup returns an empty string when any step on the way is missing.
 */
package com.zennono.hula.core;

import org.json.JSONObject;

public class Server {

    private static final String ENVIRONMENT_ONLINE = "ONLINE";
    private static final String ENVIRONMENT_PUBLIC = "PUBLIC";
    private static final String ENVIRONMENT_PERSON = "PERSON";
    private static final String ENVIRONMENT_SIMULATOR = "SIMULATOR";
    private static final String ENVIRONMENT_QA = "QA";
    private static final String ENVIRONMENT_DEV = "DEV";

    private static final String USER_SERVER = "user";
    private static final String GAME_SERVER = "game";
    private static final String LIVE_SERVER = "live";
    private static final String DYNAMIC_SERVER = "dynamic";
    private static final String MESSAGE_SERVER = "message";
    private static final String FILE_SHOW_SERVER = "file_show";
    private static final String FILE_LOAD_SERVER = "file_load";
    private static final String WEB_SERVER = "web";
    private static final String ALLOC_SERVER = "alloc";
    private static final String LOCATION_SERVER = "location";
    private static final String MAIL_SERVER = "mail";
    private static final String PAYMENT_SERVER = "payment";
    private static final String SEARCH_SERVER = "search";

    /**
     * Read only while sEnvironment is still null, so changing it after the first URL lookup has no
     * effect in this process.
     */
    public static String ENVIRONMENT = ENVIRONMENT_ONLINE;

    public static final String WEB_AGREEMENT = "AGREEMENT";
    public static final String WEB_TERMS = "TERMS";
    public static final String WEB_HELP = "HELP";
    public static final String WEB_FEEDBACK = "https://www.facebook.com/example.page/posts/100000000000000";

    private static JSONObject sEnvironment;
    private static JSONObject sDiscConfig;

    public static String getGameUrl() {
        return getServerUrl(GAME_SERVER);
    }

    public static String getUserUrl() {
        return getServerUrl(USER_SERVER);
    }

    public static String getLiveUrl() {
        return getServerUrl(LIVE_SERVER);
    }

    public static String getFileShowUrl() {
        return getServerUrl(FILE_SHOW_SERVER);
    }

    public static String getFileLoadUrl() {
        return getServerUrl(FILE_LOAD_SERVER);
    }

    public static String getMsgUrl() {
        return getServerUrl(MESSAGE_SERVER);
    }

    public static String getDynamicUrl() {
        return getServerUrl(DYNAMIC_SERVER);
    }

    public static String getLocationUrl() {
        return getServerUrl(LOCATION_SERVER);
    }

    public static String getPaymentUrl() {
        return getServerUrl(PAYMENT_SERVER);
    }

    public static String getMailUrl() {
        return getServerUrl(MAIL_SERVER);
    }

    public static String getSearchUrl() {
        return getServerUrl(SEARCH_SERVER);
    }

    /**
     * Joins the web base with the disc_config entry for the key. For example, a base B and an
     * entry P for WEB_TERMS give B followed by P. A missing part adds an empty string.
     */
    public static String getWebUrl(String url) {
        return getServerUrl(WEB_SERVER) + getDisc(url);
    }

    public static String getAllocUrl() {
        return getServerUrl(ALLOC_SERVER);
    }

    public static String getDiscUrl(String url) {
        return getDisc(url);
    }

    private static String getServerUrl(String category) {
        // Only a found environment object is cached. While the config or that object is missing,
        // each call tries again.
        if (sEnvironment == null) {
            JSONObject config = AppConfig.getConfig();
            if (config != null) {
                JSONObject serverConfig = config.optJSONObject("server_config");
                if (serverConfig != null) {
                    sEnvironment = serverConfig.optJSONObject(ENVIRONMENT);
                }
            }
        }

        if (sEnvironment != null) {
            // optString returns an empty string for an unknown category.
            return sEnvironment.optString(category);
        }

        return "";
    }

    private static String getDisc(String category) {
        // Uses the same caching rule as getServerUrl: the lookup is retried until disc_config is
        // found.
        if (sDiscConfig == null && AppConfig.getConfig() != null) {
            sDiscConfig = AppConfig.getConfig().optJSONObject("disc_config");
        }

        if (sDiscConfig != null) {
            return sDiscConfig.optString(category);
        }

        return "";
    }

}
