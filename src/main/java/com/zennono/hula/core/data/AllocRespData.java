/*
 * Pulls a host string and a port number out of the params JSON delivered through setParams.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import org.json.JSONObject;

public class AllocRespData extends BaseRespData {

    private String host;
    private int port;

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    @Override
    public void onSetParams(String params) {
        if (!StringUtils.isEmpty(params)) {
            JSONObject json = JsonUtils.toJsonObj(params);
            if (json != null) {
                // If the keys are missing, optString gives an empty host and optInt gives port 0,
                // so callers should check both before use.
                host = json.optString("host");
                port = json.optInt("port");
            }
        }
    }
}
