/*
 * Reads a result flag, a room id and gold and diamond counts from the params JSON in onSetParams.
 * Each value falls back to false or 0 when its key is missing.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import org.json.JSONObject;

/**
 * 创建直播间响应数据
 */

public class CreateVoiceRoomRespData extends BaseRespData {
    private boolean result;
    private int rid;
    private int gold;
    private int diamond;

    public boolean isResult() {
        return result;
    }

    public int getRid() {
        return rid;
    }

    public int getGold() {
        return gold;
    }

    public int getDiamond() {
        return diamond;
    }

    @Override
    public void onSetParams(String params) {
        if (!StringUtils.isEmpty(params)) {
            JSONObject json = JsonUtils.toJsonObj(params);
            if (json != null) {
                result = json.optBoolean("result");
                // The rid field comes from the "lrid" key, not "rid"; a missing key leaves 0.
                rid = json.optInt("lrid");
                gold = json.optInt("gold");
                diamond = json.optInt("diamond");
            }
        }
    }
}
