/*
 * Reads a task-reward reply: a result flag plus gold and diamond amounts, all taken from top-level
 * keys and exposed through the getters.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import org.json.JSONObject;

public class GetTaskRewardRespData extends BaseRespData {

	private boolean result;
	private int gold;
	private int diamond;

	public boolean isResult() {
		return result;
	}
	
	public int getGold() {
		return gold;
	}
	
	public int getDiamond() {
		return diamond;
	}
	
	@Override
	public void onSetParams(String params) {
		if(!StringUtils.isEmpty(params)){
			JSONObject jsonObj = JsonUtils.toJsonObj(params);
			// Missing keys fall back to false or 0 through the opt readers, so {"result":true}
			// leaves gold and diamond at 0.
			if (jsonObj != null) {
				result = jsonObj.optBoolean("result");
				gold = jsonObj.optInt("gold");
				diamond = jsonObj.optInt("diamond");
			}
		}
	}
}
