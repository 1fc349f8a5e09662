/*
 * Records the outcome of giving an item: a result flag, gold and diamond amounts and a hits count,
 * all read from top-level keys of the reply.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import org.json.JSONObject;

public class GiveItemRespData extends BaseRespData {
	private boolean result;
	private int gold;
	private int diamond;
	private int hits;
	
	public GiveItemRespData() {
		
	}
	
	public boolean isResult() {
		return result;
	}
	
	public int getGold() {
		return gold;
	}
	
	public int getDiamond() {
		return diamond;
	}
	
	public int getHits() {
		return hits;
	}
	
	/**
	 * hits is the only field with a setter, so callers can overwrite the parsed count; a later
	 * parse of a reply object sets it again from "hits".
	 */
	public void setHits(int hits) {
		this.hits = hits;
	}
	
	@Override
	public void onSetParams(String params) {
		if (!StringUtils.isEmpty(params)) {
			JSONObject jsonObj = JsonUtils.toJsonObj(params);
			// Missing keys give false or 0, e.g. {"result":true,"hits":2} yields gold 0, diamond 0
			// and hits 2.
			if (jsonObj != null) {
				result = jsonObj.optBoolean("result");
				gold = jsonObj.optInt("gold");
				diamond = jsonObj.optInt("diamond");
				hits = jsonObj.optInt("hits");
			}
		}
	}
}
