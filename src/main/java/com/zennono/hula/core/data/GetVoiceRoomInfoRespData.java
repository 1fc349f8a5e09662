/*
 * Hands the whole parsed reply to VoiceRoomInfoData, which getRoomInfo returns; it stays null
 * until a non-empty params string arrives.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import org.json.JSONObject;

public class GetVoiceRoomInfoRespData extends BaseRespData {
	private VoiceRoomInfoData roomInfo;
	
	public VoiceRoomInfoData getRoomInfo() {
		return roomInfo;
	}
	
	@Override
	public void onSetParams(String params) {
		if (!StringUtils.isEmpty(params)) {
			final JSONObject jsonObj = JsonUtils.toJsonObj(params);
			// The parsed object is passed on as it is, and VoiceRoomInfoData reads its own fields
			// from it.
			roomInfo = new VoiceRoomInfoData(jsonObj);
		}
	}
}
