/*
 * Reads a single integer state from a JSON response and exposes it through getState.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import org.json.JSONObject;

public class GetGameStateRespData extends BaseRespData {

    private int state;

    public int getState() {
        return state;
    }

    @Override
    public void onSetParams(String params) {
        if (!StringUtils.isEmpty(params)) {
            JSONObject json = JsonUtils.toJsonObj(params);
            if (json != null) {
                // optInt returns 0 when state is missing, so a missing value looks the same as an
                // explicit 0.
                state = json.optInt("state");
            }
        }
    }
}
