/*
 * Loads the bundled "live_config.json" asset into one static JSON object the first time any key is
 * asked for, then hands out its nested objects by key. The nested Privileges class takes the
 * "privileges_config" object from that root, caches it on its own, and reads integer fields of one
 * privilege entry. Each field can be read from an entry object or found by the decimal string of
 * an int id. A missing entry or field always reads as 0.
 */
package com.zennono.hula.live.config;

import com.zennono.hula.core.App;
import com.zennono.hula.core.utils.AssetsUtils;
import com.zennono.hula.core.utils.JsonUtils;

import org.json.JSONObject;

public class LiveConfig {
    private static JSONObject mConfig;

    private static void load() {
        if (mConfig == null) {
            // The asset is read and parsed only while mConfig is null, so every later call reuses
            // the same object and a change to the asset is not seen until the process restarts.
            mConfig = JsonUtils.toJsonObj(AssetsUtils.getText(App.getContext(), "live_config.json"));
        }
    }

    public static JSONObject get(String key) {
        load();
        // optJSONObject returns null when the key is absent or its value is not a JSON object, so
        // callers must handle null.
        return mConfig.optJSONObject(key);
    }

    public static class Privileges {
        private static JSONObject mPrivileges;

        private static void load() {
            if (mPrivileges == null) {
                // If the root has no "privileges_config" object, mPrivileges stays null, this
                // lookup is repeated on each call, and get returns null.
                mPrivileges = LiveConfig.get("privileges_config");
            }
        }

        public static JSONObject get(String key) {
            load();
            return mPrivileges != null ? mPrivileges.optJSONObject(key) : null;
        }

        /**
         * Each getter taking a JSONObject returns 0 for a null entry, and optInt also returns 0
         * when the field is missing or not numeric, so a real 0 cannot be told apart from an
         * absent value.
         */
        public static int getUserLimit(JSONObject config) {
            if (config != null) {
                return config.optInt("user_limit");
            }
            return 0;
        }

        /**
         * For id 12 this looks up key "12"; an unknown id gives a null entry and so a limit of 0,
         * the same as the other int-id getters.
         */
        public static int getUserLimit(int id) {
            return getUserLimit(get(String.valueOf(id)));
        }

        public static int getAdminLimit(JSONObject config) {
            if (config != null) {
                return config.optInt("admin_limit");
            }
            return 0;
        }

        public static int getAdminLimit(int id) {
            return getAdminLimit(get(String.valueOf(id)));
        }

        public static int getMemberLimit(JSONObject config) {
            if (config != null) {
                return config.optInt("member_limit");
            }
            return 0;
        }

        public static int getMemberLimit(int id) {
            return getMemberLimit(get(String.valueOf(id)));
        }

        public static int getPriceType(JSONObject config) {
            if (config != null) {
                return config.optInt("price_type");
            }
            return 0;
        }

        public static int getPriceType(int id) {
            return getPriceType(get(String.valueOf(id)));
        }

        public static int getPriceNumber(JSONObject config) {
            if (config != null) {
                return config.optInt("price_number");
            }
            return 0;
        }

        public static int getPriceNumber(int id) {
            return getPriceNumber(get(String.valueOf(id)));
        }

    }

}
