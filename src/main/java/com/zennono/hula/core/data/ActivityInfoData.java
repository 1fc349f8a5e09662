package com.zennono.hula.core.data;

import com.zennono.hula.core.utils.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One activity of the activity list. reward is kept as the JSON string it arrives in (an array
 * holding one array of day rewards per sign index), so the object can travel in an Intent.
 */
public class ActivityInfoData implements Serializable {

    /**
     * Fixed so a copy serialized into an Intent still reads after compatible changes to the class.
     */
    private static final long serialVersionUID = 4127754915323905176L;

    private int type;
    private String reward;

    public ActivityInfoData(JSONObject object) {
        if (object != null) {
            type = object.optInt("type");
            reward = object.optString("reward");
        }
    }

    public int getType() {
        return type;
    }

    /**
     * The day rewards of the given sign index, or null when reward holds no array at that index.
     */
    public List<SignRewardData> getRewardList(int index) {
        // The string is parsed again on every call, so keep the returned list instead of calling
        // repeatedly.
        JSONArray rewards = JsonUtils.toJsonArr(reward);
        // optJSONArray gives null for an index out of range, negative included, or an element that
        // is not an array.
        JSONArray days = rewards == null ? null : rewards.optJSONArray(index);
        if (days == null) {
            return null;
        }
        List<SignRewardData> list = new ArrayList<>();
        for (int i = 0, len = days.length(); i < len; i++) {
            // A non-object element gives null here, and that null is handed to SignRewardData as
            // it stands.
            list.add(new SignRewardData(days.optJSONObject(i)));
        }
        return list;
    }
}
