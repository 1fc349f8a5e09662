/*
 * Turns a reply's nested "data" object into the UserObject that getUser returns; it stays null
 * when params is empty or toJsonObj gives null.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import org.json.JSONObject;

public class GetUserBasicRespData extends BaseRespData {
	private UserObject user;

	public GetUserBasicRespData() {
		
	}
	
	public UserObject getUser() {
		return user;
	}
	
	@Override
	public void onSetParams(String params) {
		if (!StringUtils.isEmpty(params)) {
			JSONObject jsonObj = JsonUtils.toJsonObj(params);
			if (jsonObj != null) {
				// optJSONObject returns null when "data" is absent, and the UserObject is built
				// from that null anyway.
				JSONObject jsonUser = jsonObj.optJSONObject("data");
				user = new UserObject(jsonUser);
			}
		}
	}
}
