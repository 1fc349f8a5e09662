package com.zennono.hula.core.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A user's statistics for one game, one GameData per line of "details".
 */
public class UserGameData {

    private List<GameData> details;

    public UserGameData(JSONObject object) {
        if (object != null) {
            JSONArray array = object.optJSONArray("details");
            // Without a details array the list stays null, not empty. An empty array gives an
            // empty list.
            if (array != null) {
                details = new ArrayList<>();
                for (int i = 0, len = array.length(); i < len; i++) {
                    // An element that is not an object yields a GameData with null strings and
                    // type 0.
                    details.add(new GameData(array.optJSONObject(i)));
                }
            }
        }
    }

    public List<GameData> getDetails() {
        return details;
    }
}
