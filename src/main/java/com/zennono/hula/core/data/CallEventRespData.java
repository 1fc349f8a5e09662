/*
 * Parses a call-event response into a result flag and a list of IMMessage objects, one per element
 * of the "list" array. onSetParams does the work when BaseRespData.setParams passes in the JSON.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CallEventRespData extends BaseRespData {
    private boolean result;
    private List<IMMessage> list;

    public boolean isResult() {
        return result;
    }

    public List<IMMessage> getList() {
        return list;
    }

    @Override
    public void onSetParams(String params) {
        if (!StringUtils.isEmpty(params)) {
            JSONObject json = JsonUtils.toJsonObj(params);
            if (json != null) {
                result = json.optBoolean("result");
                JSONArray array = json.optJSONArray("list");
                if (array != null) {
                    // A fresh list replaces any earlier one on each parse, and the field stays
                    // null when "list" is not an array.
                    list = new ArrayList<>();
                    for (int i = 0, len = array.length(); i < len; i++) {
                        JSONObject obj = array.optJSONObject(i);
                        list.add(new IMMessage(obj));
                    }
                }
            }
        }
    }

}
