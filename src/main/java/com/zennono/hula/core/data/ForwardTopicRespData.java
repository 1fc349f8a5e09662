/*
 * Parses a JSON response body into a did string and a long total, which the two getters then
 * return.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import org.json.JSONObject;

public class ForwardTopicRespData extends BaseRespData {
    private String did;
    private long total;

    public String getDid() {
        return did;
    }

    public long getTotal() {
        return total;
    }

    /**
     * Empty input or a null parse result leaves both fields unchanged. A missing key gives an
     * empty string for did and 0 for total, because optString and optLong fall back to those
     * defaults.
     */
    @Override
    public void onSetParams(String params) {
        if (!StringUtils.isEmpty(params)) {
            JSONObject json = JsonUtils.toJsonObj(params);
            if (json != null) {
                did = json.optString("did");
                total = json.optLong("total");
            }
        }
    }
}
