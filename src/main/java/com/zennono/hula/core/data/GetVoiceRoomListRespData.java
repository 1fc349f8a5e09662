/*
 * Parses a room list reply: a "lastFlag" boolean plus a "list" array turned into RoomObject
 * entries, returned as an ArrayList rather than a List.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.cache.RoomObject;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetVoiceRoomListRespData extends BaseRespData {
	private ArrayList<RoomObject> list;
	private boolean lastFlag;
	
	public GetVoiceRoomListRespData() {
		
	}
	
	public boolean isLastFlag() {
		return lastFlag;
	}
	
	public ArrayList<RoomObject> getList() {
		return list;
	}
	
	@Override
	public void onSetParams(String params) {
		if (!StringUtils.isEmpty(params)) {
			JSONObject jsonObj = JsonUtils.toJsonObj(params);
			if (jsonObj != null) {
				// lastFlag is false when the key is missing, and it is set even when the "list"
				// array is absent.
				lastFlag = jsonObj.optBoolean("lastFlag");
				JSONArray array = jsonObj.optJSONArray("list");
				if (array != null) {
					// A fresh list is built on each parse; an empty array gives an empty list, and
					// a missing one keeps the previous value.
					list = new ArrayList<>();
					
					int length = array.length();
					for(int i=0; i<length; i++){
						// Non-object elements are passed to RoomObject as null.
						JSONObject json = array.optJSONObject(i);
						list.add(new RoomObject(json));
					}
				}
			}
		}
	}
}
