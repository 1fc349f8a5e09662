/*
 * Reads the user's gold and diamond balances from top-level keys of a reply; both stay 0 until a
 * parse sets them.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import org.json.JSONObject;

public class GetUserCurrencyRespData extends BaseRespData {

	private int gold;
	private int diamond;
	
	public GetUserCurrencyRespData() {
		
	}
	
	public int getGold() {
		return gold;
	}
	
	public int getDiamond() {
		return diamond;
	}
	
	@Override
	public void onSetParams(String params) {
		if (!StringUtils.isNullOrEmpty(params)) {
			JSONObject jsonObj = JsonUtils.toJsonObj(params);
			// Missing keys read as 0, so {"gold":5} gives gold 5 and diamond 0.
			if (jsonObj != null) {
				gold = jsonObj.optInt("gold");
				diamond = jsonObj.optInt("diamond");
			}
		}
	}
}
