/*
 * Decodes a purchase response into a result flag, gold and diamond counts and an expiry value,
 * filled by onSetParams when setParams receives the params JSON.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import org.json.JSONObject;

public class BuyLiveThemeResultRespData extends BaseRespData {

    private boolean result;
    private long expireTime;
    private int gold;
    private int diamond;

    public boolean isResult() {
        return result;
    }

    public long getExpireTime() {
        return expireTime;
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
                gold = json.optInt("gold");
                diamond = json.optInt("diamond");
                // The expireTime field is read from the "expire" key as a long, so a missing key
                // gives 0.
                expireTime = json.optLong("expire");
            }
        }
    }
}
