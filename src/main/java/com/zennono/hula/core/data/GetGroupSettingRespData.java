/*
 * Parses a group-setting JSON response. A new ChatSetting fills itself through parseGroup from the
 * whole object, and muid and right are read from that same object.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.db.model.ChatSetting;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import org.json.JSONObject;

public class GetGroupSettingRespData extends BaseRespData {
    private ChatSetting setting;
    private String muid;
    private int right;

    public ChatSetting getSetting() {
        return setting;
    }

    public String getMuid() {
        return muid;
    }

    public int getRight() {
        return right;
    }

    @Override
    public void onSetParams(String params) {
        if (!StringUtils.isNullOrEmpty(params)) {
            JSONObject json = JsonUtils.toJsonObj(params);
            if (json != null) {
                // A fresh ChatSetting on each parse, so no values carry over from an earlier call.
                setting = new ChatSetting();
                setting.parseGroup(json);
                // muid is kept as text and is empty if missing; right defaults to 0 when absent.
                muid = json.optString("muid");
                right = json.optInt("right");
            }
        }
    }
}
