package com.zennono.hula.core.data;

import org.json.JSONObject;

/**
 * A suggested friend and where the suggestion comes from: type 1 mutual friends (count of them),
 * 2 the address book, 3 Facebook.
 */
public class SelectedUserData {

    private int uid;
    private int type;
    private int count;

    public SelectedUserData(JSONObject object) {
        if (object != null) {
            uid = object.optInt("uid");
            type = object.optInt("type");
            // count only has meaning for type 1. For other types it is whatever was sent, 0 when
            // missing.
            count = object.optInt("count");
        }
    }

    public int getUid() {
        return uid;
    }

    public int getType() {
        return type;
    }

    public int getCount() {
        return count;
    }
}
