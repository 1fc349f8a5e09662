/*
 * Builds a lookup from user id to a blacklist flag out of the "list" array in the params JSON.
 * onSetParams fills it; getArray returns it, or an empty map if nothing was parsed.
 */
package com.zennono.hula.core.data;

import android.util.SparseBooleanArray;

import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckBlacklistRespData extends BaseRespData{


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
                        String uid = obj.optString("uid");
                        boolean blacklist = obj.optBoolean("blacklist");
                        // Each "uid" is read as a string and turned into the int key by
                        // StringUtils.parseInt; a repeated uid keeps its last flag. Example:
                        // {"uid":"12","blacklist":true} maps 12 to true.
                        arr.put(StringUtils.parseInt(uid), blacklist);
                    }
                }
            }
        }

    }

}
