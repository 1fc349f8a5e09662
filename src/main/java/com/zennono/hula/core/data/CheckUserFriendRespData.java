/*
 * Maps user ids to a friend flag taken from each entry of the "list" array in the params JSON.
 * getArray lazily supplies an empty SparseBooleanArray when no list was parsed, so callers always
 * get a non-null map.
 */
package com.zennono.hula.core.data;

import android.util.SparseBooleanArray;

import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckUserFriendRespData extends BaseRespData {

    private SparseBooleanArray arr;

    public SparseBooleanArray getArray() {
        if (arr == null) {
            arr = new SparseBooleanArray();
        }
        return arr;
    }

    @Override
    public void onSetParams(String params) {
        if (!StringUtils.isEmpty(params)) {
            JSONObject json = JsonUtils.toJsonObj(params);
            if (json != null) {
                JSONArray array = json.optJSONArray("list");
                if (array != null) {
                    arr = new SparseBooleanArray();
                    for (int i = 0, len = array.length(); i < len; i++) {
                        JSONObject obj = array.optJSONObject(i);
                        String fuid = obj.optString("uid");
                        boolean friend = obj.optBoolean("friend");
                        // A later entry with the same uid overwrites the earlier one; a missing
                        // "friend" key stores false.
                        arr.put(StringUtils.parseInt(fuid), friend);
                    }
                }
            }
        }

    }

}
