/*
 * Parses a room list response, turning each element of the JSON "list" array into a RoomObject
 * from the cache package.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.cache.RoomObject;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetRoomBasicListRespData extends BaseRespData {

	// room list
	private List<RoomObject> roomList;

	public List<RoomObject> getRoomList() {
		return roomList;
	}

	@Override
	public void onSetParams(String params) {
		if (!StringUtils.isEmpty(params)) {
			JSONObject jsonObject = JsonUtils.toJsonObj(params);
			if (jsonObject != null) {
				JSONArray jsonArray = jsonObject.optJSONArray("list");
				if (jsonArray != null) {
					// roomList is null until a body with a "list" array is parsed. An empty array
					// gives an empty list, and each such parse replaces the previous list.
					roomList = new ArrayList<RoomObject>();

					int length = jsonArray.length();
					for (int i = 0; i < length; i++) {
						JSONObject jo = jsonArray.optJSONObject(i);
						roomList.add(new RoomObject(jo));
					}
				}
			}
		}
	}

}
