/*
 * Turns a JSON response with a list array into a list of ActivityInfoData, one per array element
 * and in array order; getList returns that list.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetActivityListRespData extends BaseRespData {
    /**
     * Stays null when the input is empty, does not parse, or has no list array, so callers must
     * handle null.
     */
    private List<ActivityInfoData> list;

    public List<ActivityInfoData> getList() {
        return list;
    }

    @Override
    public void onSetParams(String params) {
        if (!StringUtils.isEmpty(params)) {
            JSONObject json = JsonUtils.toJsonObj(params);
            if (json != null) {
                JSONArray ary = json.optJSONArray("list");
                if (ary != null) {
                    // Each successful parse makes a fresh list that replaces the earlier one, so
                    // repeated calls never pile up items.
                    list = new ArrayList<ActivityInfoData>();
                    int length = ary.length();
                    for (int i = 0; i < length; i++) {
                        // optJSONObject gives null for an element that is not an object, and that
                        // null goes to the ActivityInfoData constructor unchanged.
                        JSONObject item = ary.optJSONObject(i);
                        ActivityInfoData info = new ActivityInfoData(item);
                        list.add(info);
                    }
                }
            }
        }
    }
}
