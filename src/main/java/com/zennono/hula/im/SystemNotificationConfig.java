/*
 * Loads the timed-notification config from the asset notification_config.json once and serves it:
 * the top-level array is indexed by day, and each day holds entries with a time offset.
 */
package com.zennono.hula.im;

import com.zennono.hula.core.App;
import com.zennono.hula.core.utils.AssetsUtils;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class SystemNotificationConfig {

    private static JSONArray sData;

    /**
     * An empty asset, or a parse that yields null, leaves sData null, so the load is retried on
     * the next call.
     */
    private static void check() {
        if(sData == null) {
            String text = AssetsUtils.getText(App.getContext(), "notification_config.json");
            if(!StringUtils.isEmpty(text)) {
                sData = JsonUtils.toJsonArr(text);
            }
        }
    }

    public static JSONArray getDayArray(int day) {
        check();
        if(sData != null && day < sData.length()) {
            return sData.optJSONArray(day);
        }
        return null;
    }

    /**
     * Returns the first entry in array order whose time is at or after the given offset, or null.
     * That entry is the earliest only if the day's entries are sorted by time.
     */
    public static JSONObject findNext(JSONArray array, long time) {
        if(array != null) {
            JSONObject result = null;
            for(int i = 0, j = array.length(); i < j; ++i) {
                JSONObject item = array.optJSONObject(i);
                if(item.optLong("time") >= time) {
                    result = item;
                    break;
                }
            }
            return result;
        }
        return null;
    }
}
