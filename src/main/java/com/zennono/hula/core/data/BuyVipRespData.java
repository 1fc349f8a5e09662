/*
 * Decodes a purchase response into a result flag, a vip int and an expire long, set in onSetParams
 * from the params JSON.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import org.json.JSONObject;

public class BuyVipRespData extends BaseRespData {
    private int vip;
    private long expire;
    private boolean result;

    public int getVip() {
        return vip;
    }

    public long getExpire() {
        return expire;
    }

    public boolean isResult() {
        return result;
    }

    @Override
    public void onSetParams(String params) {

        if (!StringUtils.isEmpty(params)) {
            JSONObject json = JsonUtils.toJsonObj(params);
            if (json != null) {
                result = json.optBoolean("result");
                vip = json.optInt("vip");
                // Any absent key yields false or 0 through the opt getters, so no field is left
                // null.
                expire = json.optLong("expire");
            }
        }
    }
}
