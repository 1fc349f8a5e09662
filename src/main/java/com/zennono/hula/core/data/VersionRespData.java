/*
 * Parses a version check response. The "client" object and the "config" array are kept as raw
 * JSON, and a VersionData is built from the string under "new".
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class VersionRespData extends BaseRespData {

	private boolean result;
	private JSONObject client;
	private JSONArray config;
	private VersionData version;

	public boolean isResult() {
		return result;
	}

	public JSONObject getClient() {
		return client;
	}

	public JSONArray getConfig() {
		return config;
	}

	public VersionData getVersion() {
		return version;
	}

	@Override
	public void onSetParams(String jsonData) {
		if (!StringUtils.isEmpty(jsonData)) {
			JSONObject object = JsonUtils.toJsonObj(jsonData);
			if (object != null) {
				result = object.optBoolean("result");
				client = object.optJSONObject("client");
				config = object.optJSONArray("config");
				// optString gives an empty string when "new" is missing, so version is set
				// whenever the response parses into an object.
				final String data = object.optString("new");
				version = new VersionData(data);
			}
		}
	}
}
