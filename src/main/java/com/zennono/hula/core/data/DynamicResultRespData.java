/*
 * Reads a result flag, a did string and a count from the params JSON whenever setParams triggers
 * onSetParams.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import org.json.JSONObject;

public class DynamicResultRespData extends BaseRespData {

    private boolean result;
    private String did;
    private int count;
    public boolean isResult() {
        return result;
    }
    public String getDid() {
        return did;
    }

    public int getCount() {
        return count;
    }

    @Override
    public void onSetParams(String params) {
        if (!StringUtils.isNullOrEmpty(params)) {
            JSONObject json = JsonUtils.toJsonObj(params);
            if (json != null) {
                // Missing keys yield "", false and 0 through the opt getters, and the order of
                // these reads does not matter.
                did = json.optString("did");
                result = json.optBoolean("result");
                count = json.optInt("count");
            }
        }
    }
}
