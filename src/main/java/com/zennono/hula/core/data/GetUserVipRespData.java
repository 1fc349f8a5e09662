/*
 * Parses a reply's nested "vip" object into the vip and state ints and the expire long, which the
 * getters return unchanged.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import org.json.JSONObject;

public class GetUserVipRespData extends BaseRespData {

	private int vip;
	private long expire;
	private int state;
	
	public GetUserVipRespData() {
		
	}
	
	public int getVip() {
		return vip;
	}
	
	public long getExpire() {
		return expire;
	}
	
	public int getState() {
		return state;
	}
	
	@Override
	public void onSetParams(String params) {
		if (!StringUtils.isEmpty(params)) {
			JSONObject jsonObj = JsonUtils.toJsonObj(params);
			if (jsonObj != null) {
				JSONObject jsonVip = jsonObj.optJSONObject("vip");
				// Without a "vip" object all three keep their previous values, 0 on a new
				// instance; a missing key inside it reads as 0.
				if (jsonVip != null) {
					vip = jsonVip.optInt("vip");
					// expire is read with optLong, so values above 2147483647 are kept whole.
					expire = jsonVip.optLong("expire");
					state = jsonVip.optInt("state");
				}
			}
		}
	}
}
