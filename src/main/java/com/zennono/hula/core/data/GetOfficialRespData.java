/*
 * Reads whether the current user subscribes to an official account, together with that account's
 * data taken from the "data" object.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.db.model.Official;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import org.json.JSONObject;

public class GetOfficialRespData extends BaseRespData {
    // if true, means current user subscribed the official user
    private boolean subscribe;
    // official user data
    private Official official;

    public boolean isSubscribe() {
        return subscribe;
    }

    public Official getOfficial() {
        return official;
    }

	@Override
	public void onSetParams(String params) {
		if (!StringUtils.isEmpty(params)) {
            JSONObject jsonObject = JsonUtils.toJsonObj(params);
            if (jsonObject != null) {
                // A missing "subscribe" key reads as false.
                subscribe = jsonObject.optBoolean("subscribe");

                JSONObject jo = jsonObject.optJSONObject("data");
                // The Official is constructed even when "data" is absent; in that case
                // optJSONObject hands the constructor null.
                official = new Official(jo);
            }
        }
	}

}
