package com.zennono.hula.core.data;

import org.json.JSONObject;

/**
 * One received gift: who sent it, which item and how many, the charm it added and when.
 */
public class GiftRecordData {

    private int uid;
    private int iid;
    private int count;
    private int hits;
    private long time;

    /**
     * Each value is 0 when its key is missing or the object is null. hits is the charm the gift
     * added, not a count of gifts.
     */
    public GiftRecordData(JSONObject object) {
        if (object != null) {
            uid = object.optInt("uid");
            iid = object.optInt("iid");
            count = object.optInt("count");
            hits = object.optInt("hits");
            time = object.optLong("time");
        }
    }

    public int getUid() {
        return uid;
    }

    public int getIid() {
        return iid;
    }

    public int getCount() {
        return count;
    }

    public int getHits() {
        return hits;
    }

    public long getTime() {
        return time;
    }
}
