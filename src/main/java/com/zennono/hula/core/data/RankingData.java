package com.zennono.hula.core.data;

import org.json.JSONObject;

/**
 * One user of a ranking list with the rank and the score (hits).
 */
public class RankingData {

    private int uid;
    private int rank;
    private int hits;

    /**
     * Missing keys give 0, so a user without hits shows a score of 0.
     */
    public RankingData(JSONObject object) {
        if (object != null) {
            uid = object.optInt("uid");
            rank = object.optInt("rank");
            hits = object.optInt("hits");
        }
    }

    public int getUid() {
        return uid;
    }

    public int getRank() {
        return rank;
    }

    public int getHits() {
        return hits;
    }
}
