package com.zennono.hula.core.data;

import org.json.JSONObject;

/**
 * The reward of one sign-in day: index is the day, type 1 is gold and any other type diamond.
 */
public class SignRewardData {

    private int index;
    private int type;
    private int count;

    public SignRewardData(JSONObject object) {
        if (object != null) {
            index = object.optInt("index");
            // A missing type reads as 0, which counts as diamond because only 1 is gold.
            type = object.optInt("type");
            count = object.optInt("count");
        }
    }

    public int getIndex() {
        return index;
    }

    public int getType() {
        return type;
    }

    public int getCount() {
        return count;
    }
}
