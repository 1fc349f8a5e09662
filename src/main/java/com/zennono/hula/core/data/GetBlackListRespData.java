/*
 * Parses a paged JSON response into a lastFlag and a list of integer uids, one taken from the uid
 * field of each list element.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetBlackListRespData extends BaseRespData {
    /**
     * False when the key is missing, since optBoolean defaults to false.
     */
    private boolean lastFlag;
    private List<Integer> list;

    public List<Integer> getList() {
        return list;
    }

    public boolean isLastFlag() {
        return lastFlag;
    }

    @Override
    public void onSetParams(String params) {
        // No emptiness check comes before the parse; the fields change only when
        // JsonUtils.toJsonObj returns a non-null object.
        JSONObject json = JsonUtils.toJsonObj(params);
        if (json != null) {
            lastFlag = json.optBoolean("lastFlag");

            JSONArray ary = json.optJSONArray("list");
            if (ary != null) {
                list = new ArrayList<Integer>();
                int length = ary.length();
                for (int i = 0; i < length; i++) {
                    JSONObject item = ary.optJSONObject(i);
                    // uid is read as a string and then parsed, so "1024" becomes 1024. A missing
                    // uid (empty string) or non-numeric text makes Integer.parseInt throw
                    // NumberFormatException.
                    list.add(Integer.parseInt(item.optString("uid")));
                }
            }
        }
    }
}
