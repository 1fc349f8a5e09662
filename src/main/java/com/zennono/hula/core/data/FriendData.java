package com.zennono.hula.core.data;

import org.json.JSONObject;

/**
 * One friend of the friend list with the remark the current user gave them.
 */
public class FriendData {

    private int uid;
    private String remark;

    /**
     * A null object leaves uid 0 and remark null; a missing remark is an empty string.
     */
    public FriendData(JSONObject object) {
        if (object != null) {
            uid = object.optInt("uid");
            remark = object.optString("remark");
        }
    }

    public int getUid() {
        return uid;
    }

    public String getRemark() {
        return remark;
    }
}
