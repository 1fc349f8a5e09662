package com.zennono.hula.core.data;

import org.json.JSONObject;

/**
 * One entry of a ranking board: a user (uid) or a room (rid), its rank and its score (hits).
 */
public class RankingItemData {

    private int uid;
    private int rid;
    private int rank;
    private int hits;

    /**
     * Both ids are read. The one absent from the entry stays 0, as does every value when the
     * object is null.
     */
    public RankingItemData(JSONObject object) {
        if (object != null) {
            uid = object.optInt("uid");
            rid = object.optInt("rid");
            rank = object.optInt("rank");
            hits = object.optInt("hits");
        }
    }

    public int getUid() {
        return uid;
    }

    public int getRid() {
        return rid;
    }

    public int getRank() {
        return rank;
    }

    public int getHits() {
        return hits;
    }
}
