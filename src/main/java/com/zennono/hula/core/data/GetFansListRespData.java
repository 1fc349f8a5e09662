/*
 * Parses a JSON response into a count and a list of integer fuids, one taken from each element of
 * the list array.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetFansListRespData extends BaseRespData {
    private List<Integer> list;
    /**
     * From the count key, 0 when missing, and separate from the list size.
     */
    private int count;

    public List<Integer> getList() {
        return list;
    }

    public int getCount() {
        return count;
    }

    @Override
    public void onSetParams(String params) {
        if (!StringUtils.isNullOrEmpty(params)) {
            JSONObject json = JsonUtils.toJsonObj(params);
            if (json != null) {
                count = json.optInt("count");
                JSONArray array = json.optJSONArray("list");
                if (array != null) {
                    // Rebuilt on every successful parse; an empty array gives an empty list.
                    list = new ArrayList<Integer>();
                    int length = array.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject item = array.optJSONObject(i);
                        // fuid is read as a string and then parsed, so "42" becomes 42. Missing or
                        // non-numeric text makes Integer.parseInt throw NumberFormatException.
                        list.add(Integer.parseInt(item.optString("fuid")));
                    }
                }
            }
        }
    }
}
