/*
 * Turns the response of an add-member request into a result flag and a list of IMMessage records.
 * BaseRespData.setParams stores the raw text and then calls onSetParams, which fills the fields
 * that the two getters expose.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddGroupMemberRespData extends BaseRespData {
    private List<IMMessage> list;
    private boolean result;

    public List<IMMessage> getList() {
        return list;
    }

    public boolean isResult() {
        return result;
    }

    @Override
    public void onSetParams(String params) {
        if (!StringUtils.isNullOrEmpty(params)) {
            JSONObject json = JsonUtils.toJsonObj(params);
            if (json != null) {
                result = json.optBoolean("result");
                JSONArray array = json.optJSONArray("list");
                if (array != null) {
                    // The list is created only when "list" is an array, so getList returns null
                    // when the key is absent or holds something else.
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
