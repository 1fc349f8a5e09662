/*
 * Reads a member list reply: "count" as a number and each "list" element as a VoiceRoomMemberData,
 * in array order.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetVoiceRoomMemberListRespData extends BaseRespData {
	private int count;
	private List<VoiceRoomMemberData> list;
	
	public int getCount() {
		return count;
	}
	
	public List<VoiceRoomMemberData> getList() {
		return list;
	}
	
	@Override
	public void onSetParams(String params) {
		if (!StringUtils.isEmpty(params)) {
			JSONObject jsonObj = JsonUtils.toJsonObj(params);
			if (jsonObj != null) {
				// count is taken from the reply, not computed, so it may differ from the list
				// size, and it is set even with no array.
				count = jsonObj.optInt("count");
				JSONArray array = jsonObj.optJSONArray("list");
				if (array != null) {
					// Each parse that finds the array starts a new list instead of adding to the
					// old one.
					list = new ArrayList<>();
					int size = array.length();
					for(int i=0; i<size; i++){
						// An element that is not an object reaches VoiceRoomMemberData as null.
						list.add(new VoiceRoomMemberData(array.optJSONObject(i)));
					}
				}
			}
		}
	}
}
