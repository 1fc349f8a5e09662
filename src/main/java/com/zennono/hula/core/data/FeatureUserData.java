package com.zennono.hula.core.data;

import com.zennono.hula.core.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Featured user entry: the user's id and the ids of the games the user likes.
 */
public class FeatureUserData implements Serializable {

    /**
     * Fixed so that serialized entries stay readable; changing it breaks reading them back.
     */
    private static final long serialVersionUID = -3286106245617938455L;

    private int uid;
    private int[] game;

    FeatureUserData(JSONObject obj) {
        if (obj != null) {
            uid = obj.optInt("uid");
            game = JsonUtils.getIntArray(obj, "game");
        }
    }

    public int getUid() {
        return uid;
    }

    /**
     * Returns the kept array itself, not a copy.
     */
    public int[] getGame() {
        return game;
    }
}
