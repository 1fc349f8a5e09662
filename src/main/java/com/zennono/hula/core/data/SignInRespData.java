/*
 * Parses a sign-in response: a top-level result flag plus six numbers taken from a nested "data"
 * object.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import org.json.JSONObject;

public class SignInRespData extends BaseRespData {

	private boolean result;
	private int icon;
	private int count;
	private int index;
	private int type;
	private int gold;
	private int diamond;
	
	public boolean isResult() {
		return result;
	}

	public int getIcon() {
		return icon;
	}

	public int getCount() {
		return count;
	}

	public int getIndex() {
		return index;
	}

	public int getType() {
		return type;
	}

	public int getGold() {
		return gold;
	}

	public int getDiamond() {
		return diamond;
	}

	@Override
	public void onSetParams(String jsonData) {
		// result is read before "data" is looked up, so a response without "data" still sets
		// result. In that case icon, count, index, type, gold and diamond keep their current
		// values, which are 0 on a fresh object.
		if (!StringUtils.isEmpty(jsonData)) {
			final JSONObject object = JsonUtils.toJsonObj(jsonData);
			if (object != null) {
				result = object.optBoolean("result");
				JSONObject data = object.optJSONObject("data");
				if (data != null) {
					icon = data.optInt("icon");
					count = data.optInt("count");
					index = data.optInt("index");
					type = data.optInt("type");
					gold = data.optInt("gold");
					diamond = data.optInt("diamond");
				}
			}
		}
	}
	
}
