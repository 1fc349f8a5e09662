/*
 * Parses a JSON response into a count and a list of Game objects built from the elements of the
 * list array.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.db.model.Game;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetGameListRespData extends BaseRespData {
    /**
     * Read from the count key, 0 if missing.
     */
    private int count;
    /**
     * Null when the list array is absent.
     */
    private List<Game> list;

    public int getCount() {
        return count;
    }

    public List<Game> getList() {
        return list;
    }

    @Override
    public void onSetParams(String params) {
        if (!StringUtils.isEmpty(params)) {
            JSONObject json = JsonUtils.toJsonObj(params);
            if (json != null) {
                count = json.optInt("count");
                JSONArray ary = json.optJSONArray("list");
                if (ary != null) {
                    // A new list on each successful parse; an empty array gives an empty list.
                    list = new ArrayList<Game>();
                    int length = ary.length();
                    for (int i = 0; i < length; i++) {
                        // Non-object elements come back as null and go to the Game constructor
                        // unchanged.
                        JSONObject item = ary.optJSONObject(i);
                        Game game = new Game(item);
                        list.add(game);
                    }
                }
            }
        }
    }
}
