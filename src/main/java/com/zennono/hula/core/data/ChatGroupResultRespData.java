/*
 * Decodes a group-chat result: a success flag, an icon string and IMMessage entries from the
 * "list" array. Fields are set in onSetParams, triggered by setParams on the base class, and read
 * back through the getters.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatGroupResultRespData extends BaseRespData {

    private boolean result;
    private String icon;
    private List<IMMessage> list;

    public boolean isResult() {
        return result;
    }

    public String getIcon() {
        return icon;
    }

    public List<IMMessage> getList() {
        return list;
    }

    @Override
    public void onSetParams(String params) {
        if (!StringUtils.isNullOrEmpty(params)) {
            JSONObject json = JsonUtils.toJsonObj(params);
            if (json != null) {
                result = json.optBoolean("result");
                // The icon goes through JsonUtils.parseString instead of optString, so how a
                // missing key is handled follows that helper.
                icon = JsonUtils.parseString(json,"icon");
                JSONArray array = json.optJSONArray("list");
                if (array != null) {
                    list = new ArrayList<>();
                    for (int i = 0, len = array.length(); i < len; i++) {
                        JSONObject obj = array.optJSONObject(i);
                        // Each array element is wrapped in a new IMMessage, kept in array order.
                        IMMessage message = new IMMessage(obj);
                        list.add(message);
                    }
                }
            }
        }
    }
}
