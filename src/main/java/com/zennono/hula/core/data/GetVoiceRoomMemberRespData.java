/*
 * Turns each element of a reply's "list" array into a VoiceRoomMemberData, kept in array order,
 * with no count field alongside.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetVoiceRoomMemberRespData extends BaseRespData {
	private List<VoiceRoomMemberData> list;
	
	public List<VoiceRoomMemberData> getList() {
		return list;
	}

	@Override
	public void onSetParams(String params) {
		if (!StringUtils.isEmpty(params)) {
			JSONObject jsonObj = JsonUtils.toJsonObj(params);
			if (jsonObj != null) {
				JSONArray array = jsonObj.optJSONArray("list");
				// A missing array leaves list as it was, null on a new instance; an empty array
				// gives an empty list.
				if (array != null) {
					list = new ArrayList<>();
					int length = array.length();
					for(int i=0; i<length; i++){
						// Non-object elements come back null from optJSONObject and are still
						// wrapped.
						JSONObject json = array.optJSONObject(i);
						list.add(new VoiceRoomMemberData(json));
					}
				}
			}
		}
	}
}
