package com.zennono.hula.core.data;

import org.json.JSONObject;

/**
 * An item a user holds and how many of it.
 */
public class UserItemData {

    private int iid;
    private int count;

    /**
     * A null object or a missing key leaves iid and count at 0.
     */
    public UserItemData(JSONObject object) {
        if (object != null) {
            iid = object.optInt("iid");
            count = object.optInt("count");
        }
    }

    public int getIid() {
        return iid;
    }

    public int getCount() {
        return count;
    }
}
