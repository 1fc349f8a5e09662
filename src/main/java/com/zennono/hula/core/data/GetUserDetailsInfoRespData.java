/*
 * Parses a user detail reply in which the nested "data" object feeds a UserObject and also carries
 * the friend, diamond and gold values read here.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.utils.JsonUtils;

import org.json.JSONObject;

public class GetUserDetailsInfoRespData extends BaseRespData {
	
	private UserObject user;
	private boolean friend;
	private int diamond;
	private int gold;
	
	public GetUserDetailsInfoRespData() {
		
	}
	
	public UserObject getUserModel() {
		return user;
	}
	
	public boolean isFriend() {
		return friend;
	}
	
	public int getGold() {
		return gold;
	}
	
	public int getDiamond() {
		return diamond;
	}
	
	@Override
	public void onSetParams(String params) {
		// JsonUtils.getJsonObj picks the "data" object out of the parsed reply; user is rebuilt on
		// every call, while the three scalars change only when that object exists.
		JSONObject jsonObj = JsonUtils.toJsonObj(params);
		JSONObject jsonData = JsonUtils.getJsonObj(jsonObj, "data");
		user = new UserObject(jsonData);
		
		// Missing keys give false or 0, e.g. {"data":{"gold":3}} yields friend false, diamond 0
		// and gold 3.
		if (jsonData != null) {
			friend = jsonData.optBoolean("friend");
			diamond = jsonData.optInt("diamond");
			gold = jsonData.optInt("gold");
		}
	}
}
