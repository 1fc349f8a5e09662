/*
 * Parses a JSON response into a count and a list of SavedGroup records, one per element of the
 * list array.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.db.model.SavedGroup;
import com.zennono.hula.core.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetGroupListRespData extends BaseRespData {
    private List<SavedGroup> list;
    private int count;

    public int getCount() {
        return count;
    }

    public List<SavedGroup> getList() {
        return list;
    }

    @Override
    public void onSetParams(String params) {
        // There is no emptiness guard: the text goes straight to JsonUtils.toJsonObj, and the
        // fields change only for a non-null result.
        JSONObject json = JsonUtils.toJsonObj(params);
        if (json != null) {
            // count comes from its own key, 0 if missing.
            count = json.optInt("count");
            JSONArray jsonAry = json.optJSONArray("list");
            if (jsonAry != null) {
                // A new list on each successful parse; an empty array gives an empty list.
                list = new ArrayList<SavedGroup>();
                int length = jsonAry.length();
                for (int i = 0; i < length; i++) {
                    JSONObject item = jsonAry.optJSONObject(i);
                    SavedGroup group = new SavedGroup(item);
                    list.add(group);
                }
            }
        }
    }
}
