/*
 * Parses a JSON response into a count and a list of integer fuids drawn from the fuid field of
 * each list element.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetFollowListRespData extends BaseRespData {
    private List<Integer> list;
    /**
     * Comes from the count key and may differ from the list size.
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
        // Nothing changes when the input fails this guard or does not parse into an object.
        if (!StringUtils.isNullOrEmpty(params)) {
            JSONObject json = JsonUtils.toJsonObj(params);
            if (json != null) {
                count = json.optInt("count");
                JSONArray array = json.optJSONArray("list");
                if (array != null) {
                    // A fresh list on each successful parse, so earlier results are discarded.
                    list = new ArrayList<Integer>();
                    int length = array.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject item = array.optJSONObject(i);
                        // The string fuid is converted with Integer.parseInt, so "7" becomes 7,
                        // and a missing fuid (empty string) throws NumberFormatException.
                        list.add(Integer.parseInt(item.optString("fuid")));
                    }
                }
            }
        }
    }
}
