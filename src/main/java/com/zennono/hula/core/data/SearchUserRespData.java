/*
 * Overrides the inherited getUid with a uid read from the response JSON.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.utils.JsonUtils;

import org.json.JSONObject;

public class SearchUserRespData extends BaseRespData {

	private int uid;
	
	@Override
	public int getUid() {
		return uid;
	}

	@Override
	public void onSetParams(String jsonData) {
		// No empty-string check is done here; only a null parse result is guarded.
		JSONObject object = JsonUtils.toJsonObj(jsonData);
		if (object != null) {
			uid = object.optInt("uid");
		}
	}

}
