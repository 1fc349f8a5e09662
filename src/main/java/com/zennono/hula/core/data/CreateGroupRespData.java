/*
 * Decodes a group-creation response into a result flag, gid, icon and IMMessage entries, filled by
 * onSetParams when setParams delivers the params JSON.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreateGroupRespData extends BaseRespData {
    private boolean result;
    private String gid;
    private String icon;
    private List<IMMessage> list;

    public List<IMMessage> getList() {
        return list;
    }

    public boolean isResult() {
        return result;
    }

    public String getGid() {
        return gid;
    }

    public String getIcon() {
        return icon;
    }

    @Override
    public void onSetParams(String params) {
        // Parsing starts without a StringUtils empty check, so the null check on the toJsonObj
        // result is the only guard here.
        JSONObject json = JsonUtils.toJsonObj(params);
        if (json != null) {
            result = json.optBoolean("result");
            gid = json.optString("gid");
            icon = JsonUtils.parseString(json, "icon");
            JSONArray array = json.optJSONArray("list");
            if (array != null) {
                // A new list is built per parse and stays null if "list" is not an array.
                list = new ArrayList<>();
                for (int i = 0, len = array.length(); i < len; i++) {
                    JSONObject obj = array.optJSONObject(i);
                    list.add(new IMMessage(obj));
                }
            }
        }
    }
}
