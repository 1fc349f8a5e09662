package com.zennono.hula.core.data;

import org.json.JSONObject;

/**
 * A voice room theme the user owns and when it expires, read from "expire" as in the theme
 * purchase reply.
 */
public class UserLiveThemeData {

    private int themeId;
    private long expireTime;

    public UserLiveThemeData(JSONObject object) {
        if (object != null) {
            themeId = object.optInt("themeId");
            // The key is expire, not expireTime; the value is 0 when the key is missing.
            expireTime = object.optLong("expire");
        }
    }

    public int getThemeId() {
        return themeId;
    }

    public long getExpireTime() {
        return expireTime;
    }
}
