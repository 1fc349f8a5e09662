/*
 * Parses a quest list response into a total count from the "count" key and Quest models from the
 * "list" array. The count is whatever the server reports, so it can differ from the size of the
 * list.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.db.model.Quest;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetQuestListRespData extends BaseRespData {
	// total number of quests
    private int count;
    // quest list
    private List<Quest> list;

    public List<Quest> getList() {
        return list;
    }

    public int getCount() {
        return count;
    }

    @Override
    public void onSetParams(String params) {
        if (!StringUtils.isEmpty(params)) {
            JSONObject jsonObject = JsonUtils.toJsonObj(params);
            if (jsonObject != null) {
                // Read before the array, so it is set even when "list" is missing; a missing key
                // gives 0.
                count = jsonObject.optInt("count");

                JSONArray jsonArray = jsonObject.optJSONArray("list");
                if (jsonArray != null) {
                    int length = jsonArray.length();
                    // Created only when the array exists; an empty array gives an empty list.
                    list = new ArrayList<Quest>();

                    for (int i = 0; i < length; i++) {
                        JSONObject jo = jsonArray.optJSONObject(i);
                        list.add(new Quest(jo));
                    }
                }
            }
        }
    }
}
