/*
 * Wraps a reply's nested "data" object in the SignInfoData that getData returns; it is null until
 * a non-empty params string is parsed.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import org.json.JSONObject;

public class GetUserSignInfoRespData extends BaseRespData {
	private SignInfoData data;
	
	public SignInfoData getData() {
		return data;
	}
	
	@Override
	public void onSetParams(String params) {
		if (!StringUtils.isEmpty(params)) {
			JSONObject jsonObj = JsonUtils.toJsonObj(params);
			if (jsonObj != null) {
				// A missing "data" object still produces a SignInfoData, built from null.
				JSONObject jsonData = jsonObj.optJSONObject("data");
				data = new SignInfoData(jsonData);
			}
		}
	}
}
