/*
 * Builds a ChatGroup straight from the parsed JSON response for getGroup to return.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.db.model.ChatGroup;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import org.json.JSONObject;

public class GetGroupBasicRespData extends BaseRespData {
    private ChatGroup group;

    public ChatGroup getGroup() {
        return group;
    }

    @Override
    public void onSetParams(String params) {
        if (!StringUtils.isNullOrEmpty(params)) {
            JSONObject json = JsonUtils.toJsonObj(params);
            // Whatever toJsonObj returns goes to the ChatGroup constructor without a null check,
            // so a new ChatGroup is created whenever the input passes the guard.
            group = new ChatGroup(json);
        }
    }
}
