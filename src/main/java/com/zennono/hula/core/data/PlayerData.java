package com.zennono.hula.core.data;

import org.json.JSONObject;

/**
 * One entry of the player list. No caller reads a player's fields, so none are kept.
 */
public class PlayerData {

    /**
     * The object is ignored; the entry holds nothing.
     */
    public PlayerData(JSONObject object) {
    }
}
