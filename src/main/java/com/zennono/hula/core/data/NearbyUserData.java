package com.zennono.hula.core.data;

import org.json.JSONObject;

/**
 * A user nearby: the distance in meters and the game being played (0 for none).
 */
public class NearbyUserData {

    private int uid;
    private double dis;
    private int gameId;

    public NearbyUserData(JSONObject object) {
        if (object != null) {
            uid = object.optInt("uid");
            // The explicit 0 matters, because without it a missing distance would read as NaN.
            dis = object.optDouble("dis", 0);
            // 0 when missing, which reads as no game.
            gameId = object.optInt("gameId");
        }
    }

    public int getUid() {
        return uid;
    }

    public double getDis() {
        return dis;
    }

    public int getGameId() {
        return gameId;
    }
}
