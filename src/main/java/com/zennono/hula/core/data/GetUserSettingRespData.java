/*
 * Holds five setting groups from a reply as raw strings, one per top-level key, returned by the
 * getters with no further parsing here.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import org.json.JSONObject;

public class GetUserSettingRespData extends BaseRespData {
	private String general;
	private String security;
	private String privacy;
	private String message;
	private String dynamic;
	
	public GetUserSettingRespData() {
		
	}
	
	public String getGeneral() {
		return general;
	}
	
	public String getSecurity() {
		return security;
	}
	
	public String getPrivacy() {
		return privacy;
	}
	
	public String getMessage() {
		return this.message;
	}
	
	public String getDynamic() {
		return this.dynamic;
	}
	
	@Override
	public void onSetParams(String params) {
		if (!StringUtils.isNullOrEmpty(params)) {
			JSONObject jsonObj = JsonUtils.toJsonObj(params);
			// optString yields an empty string for a missing key and the JSON text for a nested
			// object or number, so after a parse each field is non-null; before any parse all five
			// are null.
			if (jsonObj != null) {
				general = jsonObj.optString("general");
				message = jsonObj.optString("message");
				privacy = jsonObj.optString("privacy");
				security = jsonObj.optString("security");
				dynamic = jsonObj.optString("dynamic");
			}
		}
	}
}
