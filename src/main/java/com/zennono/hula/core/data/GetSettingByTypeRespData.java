/*
 * Reads the "data" value of a JSON response and keeps it as a raw string.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import org.json.JSONObject;

public class GetSettingByTypeRespData extends BaseRespData {
	
	private String data;

	public String getData() {
		return data;
	}

	@Override
	public void onSetParams(String params) {
		if (!StringUtils.isEmpty(params)) {
			JSONObject jsonObject = JsonUtils.toJsonObj(params);
			if (jsonObject != null) {
				// optString gives an empty string when "data" is missing, and returns a non-string
				// value in its string form.
				data = jsonObject.optString("data");
			}
		}
	}

}
