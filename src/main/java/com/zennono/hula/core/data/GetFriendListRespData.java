/*
 * Parses a JSON response into a count and a list of FriendData, one built from each element of the
 * list array in order.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetFriendListRespData extends BaseRespData {
    /**
     * From the count key, 0 when absent, and not derived from the list.
     */
    private int count;
    /**
     * Null until a parse finds a list array.
     */
    private List<FriendData> list;

    public int getCount() {
        return count;
    }

    public List<FriendData> getList() {
        return list;
    }

    @Override
    public void onSetParams(String params) {
        if (!StringUtils.isNullOrEmpty(params)) {
            JSONObject json = JsonUtils.toJsonObj(params);
            if (json != null) {
                count = json.optInt("count");
                JSONArray array = json.optJSONArray("list");
                if (array != null) {
                    // Replaced on each successful parse, so results never mix between calls.
                    list = new ArrayList<FriendData>();
                    int length = array.length();
                    for (int i = 0; i < length; i++) {
                        // A non-object element yields null, which goes to the FriendData
                        // constructor unchanged.
                        JSONObject item = array.optJSONObject(i);
                        FriendData friend = new FriendData(item);
                        list.add(friend);
                    }
                }
            }
        }
    }
}
