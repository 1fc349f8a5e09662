/*
 * Decodes a delete response carrying a result flag, did and cid strings and a count, all read in
 * onSetParams from the params JSON.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import org.json.JSONObject;

public class DeleteDynamicRespData extends BaseRespData {

    private boolean result;
    private String did;
    private String cid;
    private int count;

    public boolean isResult() {
        return result;
    }

    public String getDid() {
        return did;
    }

    public String getCid() {
        return cid;
    }

    public int getCount() {
        return count;
    }

    @Override
    public void onSetParams(String params) {
        if (!StringUtils.isNullOrEmpty(params)) {
            JSONObject json = JsonUtils.toJsonObj(params);
            if (json != null) {
                result = json.optBoolean("result");
                // optString gives "" rather than null for an absent did or cid, so callers can't
                // tell missing from empty.
                did = json.optString("did");
                cid = json.optString("cid");
                count = json.optInt("count");
            }
        }
    }

}
