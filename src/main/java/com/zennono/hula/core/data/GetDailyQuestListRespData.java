/*
 * Parses a JSON response into a count and a list of UserQuestData, one per element of the list
 * array, kept in array order.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetDailyQuestListRespData extends BaseRespData {
    /**
     * Copied from the count key and never checked against the list length.
     */
    private int count;
    /**
     * Null until a parse finds a list array.
     */
    private List<UserQuestData> list;

    public List<UserQuestData> getList() {
        return list;
    }

    public int getCount() {
        return count;
    }

    @Override
    public void onSetParams(String params) {
        if (!StringUtils.isEmpty(params)) {
            JSONObject json = JsonUtils.toJsonObj(params);
            if (json != null) {
                count = json.optInt("count");
                JSONArray ary = json.optJSONArray("list");
                if (ary != null) {
                    // Replaced on each successful parse; an empty array gives an empty, non-null
                    // list.
                    list = new ArrayList<UserQuestData>();
                    int length = ary.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject item = ary.optJSONObject(i);
                        UserQuestData quest = new UserQuestData(item);
                        list.add(quest);
                    }
                }
            }
        }
    }
}
