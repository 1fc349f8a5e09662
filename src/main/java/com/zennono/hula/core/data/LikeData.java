package com.zennono.hula.core.data;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One like of a dynamic: the user who liked it and when.
 */
public class LikeData implements Serializable {

    /**
     * Fixed so that serialized likes stay readable.
     */
    private static final long serialVersionUID = 6253981664043711470L;

    private int uid;
    private long time;

    /**
     * For a like built locally with setUid; time stays 0.
     */
    public LikeData() {
    }

    public LikeData(JSONObject object) {
        if (object != null) {
            uid = object.optInt("uid");
            time = object.optLong("time");
        }
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public long getTime() {
        return time;
    }
}
