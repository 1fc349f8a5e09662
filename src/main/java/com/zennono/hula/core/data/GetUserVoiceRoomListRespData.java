/*
 * Reads a reply with a "count" number and a "list" array, turning each element into a RoomObject
 * in array order; count and list are set separately.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.cache.RoomObject;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetUserVoiceRoomListRespData extends BaseRespData {
	private int count;
	private List<RoomObject> list;
	
	public int getCount() {
		return count;
	}
	
	public List<RoomObject> getList() {
		return list;
	}
	
	@Override
	public void onSetParams(String params) {
		if (!StringUtils.isEmpty(params)) {
			JSONObject jsonObj = JsonUtils.toJsonObj(params);
			if (jsonObj != null) {
				// count is the reply's own figure and need not equal the size of the list.
				count = jsonObj.optInt("count");
				
				JSONArray array = jsonObj.optJSONArray("list");
				// A missing "list" keeps the old list, null at first, while an empty array gives
				// an empty list.
				if (array != null) {
					list = new ArrayList<>();
					
					int length = array.length();
					for (int i=0; i<length; i++) {
						// Non-object elements arrive at RoomObject as null.
						JSONObject jsonRoom = array.optJSONObject(i);
						list.add(new RoomObject(jsonRoom));
					}
				}
			}
		}
	}
}
