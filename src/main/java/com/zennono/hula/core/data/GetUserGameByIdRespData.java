/*
 * Extracts one UserGameData from a reply's "data" object; getData returns null when params is
 * empty or no "data" object was found.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import org.json.JSONObject;

public class GetUserGameByIdRespData extends BaseRespData {
	private UserGameData data;
	
	public UserGameData getData() {
		return data;
	}
	
	@Override
	public void onSetParams(String params) {
		if (!StringUtils.isEmpty(params)) {
			JSONObject jsonObj = JsonUtils.toJsonObj(params);
			if (jsonObj != null) {
				JSONObject jsonData = jsonObj.optJSONObject("data");
				// With no "data" object, data keeps its previous value, which is null on a new
				// instance.
				if (jsonData != null) {
					data = new UserGameData(jsonData);
				}
			}
		}
	}
}
