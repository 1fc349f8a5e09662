/*
 * Reads a single result flag from a JSON response string.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import org.json.JSONObject;

public class ResultRespData extends BaseRespData {

	private boolean result;

	public boolean isResult() {
		return result;
	}

	@Override
	public void onSetParams(String jsonData) {
		// The flag stays false when the input is empty or cannot be parsed into an object.
		if (!StringUtils.isNullOrEmpty(jsonData)) {
			JSONObject object = JsonUtils.toJsonObj(jsonData);
			if (object != null) {
				result = object.optBoolean("result");
			}
		}
	}
	
}
