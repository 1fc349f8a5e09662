/*
 * Reads a did string, a result flag, an isLike flag and a count from a JSON response string into
 * read-only fields.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import org.json.JSONObject;

public class LikeRespData extends BaseRespData {

	private String did;
	private boolean result;
	private boolean isLike;
	private int count;
	
	public String getDid() {
		return did;
	}

	public boolean isResult() {
		return result;
	}
	
	public boolean isLike() {
		return isLike;
	}

	public int getCount() {
		return count;
	}

	@Override
	public void onSetParams(String jsonData) {
		// Empty input or an unparsable object leaves every field at its default: null, false,
		// false and 0.
		if (!StringUtils.isEmpty(jsonData)) {
			JSONObject object = JsonUtils.toJsonObj(jsonData);
			if (object != null) {
				did = object.optString("did");
				result = object.optBoolean("result");
				isLike = object.optBoolean("isLike");
				count = object.optInt("count");
			}
		}
	}
		
}
