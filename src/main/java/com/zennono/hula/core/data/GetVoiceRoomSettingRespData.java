/*
 * Holds a VoiceRoomSettingData built from the whole reply; getSetting never returns null and
 * creates a default one when nothing has been parsed.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import org.json.JSONObject;

public class GetVoiceRoomSettingRespData extends BaseRespData {
	
	private VoiceRoomSettingData setting;
	
	public GetVoiceRoomSettingRespData() {
		
	}
	
	public VoiceRoomSettingData getSetting() {
		// The default is created on the first read while setting is null, and later reads return
		// that same instance until onSetParams replaces it.
		if (setting == null) {
			setting = new VoiceRoomSettingData();
		}
		
		return setting;
	}
	
	@Override
	public void onSetParams(String params) {
		if (!StringUtils.isEmpty(params)) {
			final JSONObject jsonObj = JsonUtils.toJsonObj(params);
			setting = new VoiceRoomSettingData(jsonObj);
		}
	}
}
