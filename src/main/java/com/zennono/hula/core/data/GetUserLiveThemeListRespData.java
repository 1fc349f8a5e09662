/*
 * Converts the "list" array of a reply into the UserLiveThemeData entries that getList hands out;
 * the list is null until such an array has been parsed.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetUserLiveThemeListRespData extends BaseRespData {
	private List<UserLiveThemeData> list;
	
	public List<UserLiveThemeData> getList() {
		return list;
	}
	
	@Override
	public void onSetParams(String params) {
		if (!StringUtils.isEmpty(params)) {
			JSONObject jsonObj = JsonUtils.toJsonObj(params);
			if (jsonObj != null) {
				JSONArray array = jsonObj.optJSONArray("list");
				if (array != null) {
					// A new list is created on each parse that finds the array, so earlier results
					// are replaced, not appended to.
					list = new ArrayList<>();
					
					int size = array.length();
					for(int i=0; i<size; i++){
						// optJSONObject gives null for an element that is not an object, and that
						// null is still passed on.
						JSONObject jsonTheme = array.optJSONObject(i);
						list.add(new UserLiveThemeData(jsonTheme));
					}
				}
			}
		}
	}
}
