/*
 * Reads a result flag and gold and diamond counts from the params JSON when setParams hands it to
 * onSetParams; the getters return those values.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import org.json.JSONObject;

public class AddVoiceRoomMemberRespData extends BaseRespData{
    private boolean result;
    private int gold;
    private int diamond;

    public boolean isResult() {
        return result;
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
                // Missing keys leave false and 0, since optBoolean and optInt fall back to those
                // defaults.
                result = json.optBoolean("result");
                gold = json.optInt("gold");
                diamond = json.optInt("diamond");
            }
        }
    }
}
