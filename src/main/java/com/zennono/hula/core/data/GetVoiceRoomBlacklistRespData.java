/*
 * Reduces a reply's "list" array of objects to their "uid" values, so getList yields plain Integer
 * ids in array order.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetVoiceRoomBlacklistRespData extends BaseRespData {
	private List<Integer> list;
	
	public List<Integer> getList() {
		return list;
	}
	
	@Override
	public void onSetParams(String params) {
		if (!StringUtils.isEmpty(params)) {
			JSONObject jsonObj = JsonUtils.toJsonObj(params);
			if (jsonObj != null) {
				JSONArray array = jsonObj.optJSONArray("list");
				if (array != null) {
					// A new list replaces any earlier one only when the array is present.
					list = new ArrayList<>();
					
					int size = array.length();
					for(int i=0; i<size; i++){
						JSONObject jsonUid = array.optJSONObject(i);
						// Within each object a missing "uid" reads as 0, e.g. [{"uid":7},{}] gives
						// [7,0].
						list.add(Integer.valueOf(jsonUid.optInt("uid")));
					}
				}
			}
		}
	}
}
