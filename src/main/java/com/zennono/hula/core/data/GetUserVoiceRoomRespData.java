/*
 * Collects RoomObject entries from a reply, taking them from the array under the key "user" rather
 * than "list", in array order.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.cache.RoomObject;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetUserVoiceRoomRespData extends BaseRespData {
	private List<RoomObject> list;

	public List<RoomObject> getList() {
		return list;
	}

	@Override
	public void onSetParams(String params) {
		if (!StringUtils.isEmpty(params)) {
			JSONObject jsonObj = JsonUtils.toJsonObj(params);
			if (jsonObj != null) {
				// The key here is "user"; reading "list" instead would leave list null for these
				// replies.
				JSONArray array = jsonObj.optJSONArray("user");
				if (array != null) {
					// Each parse that finds the array builds a new list that replaces the previous
					// one; elements that are not objects reach RoomObject as null.
					list = new ArrayList<>();
					
					int length = array.length();
					for (int i = 0; i < length; i++) {
						JSONObject jsonRoom = array.optJSONObject(i);
						list.add(new RoomObject(jsonRoom));
					}
				}
			}
		}
	}
}
