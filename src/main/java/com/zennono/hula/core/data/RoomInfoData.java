package com.zennono.hula.core.data;

import org.json.JSONObject;

/**
 * A game room the user is in, known by its game id.
 */
public class RoomInfoData {

    private int gameId;

    public RoomInfoData(JSONObject object) {
        if (object != null) {
            // 0 when the key is missing or the object is null.
            gameId = object.optInt("gameId");
        }
    }

    public int getGameId() {
        return gameId;
    }
}
