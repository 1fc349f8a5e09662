/*
 * Reads two counts, "follower" and "follow", from the top level of a reply into ints that the
 * getters return.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import org.json.JSONObject;

public class GetUserSocialRespData extends BaseRespData {
	
	private int follower;
	private int follow;
	
	public GetUserSocialRespData(){
		
	}
	
	public int getFollower() {
		return follower;
	}
	
	public int getFollow() {
		return follow;
	}
	
	@Override
	public void onSetParams(String params) {
		if(!StringUtils.isNullOrEmpty(params)){
			JSONObject jsonObj = JsonUtils.toJsonObj(params);
			// Absent keys read as 0, so {"follower":12} gives follower 12 and follow 0; an empty
			// params string leaves both at their previous values.
			if (jsonObj != null) {
				follower = jsonObj.optInt("follower");
				follow = jsonObj.optInt("follow");
			}
		}
	}

}
