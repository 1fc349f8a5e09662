/*
 * Parses a list of selected users into SelectedUserData entries and records how many entries the
 * array held.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 特别关注好友列表
 */
public class GetSelectedPeopleRespData extends BaseRespData {
	
	// selected user list
	private List<SelectedUserData> list;
	// count
	private int count;
		
	public List<SelectedUserData> getList() {
		return list;
	}

	public int getCount() {
		return count;
	}

	@Override
	public void onSetParams(String params) {
		if (!StringUtils.isEmpty(params)) {
			JSONObject jsonObject = JsonUtils.toJsonObj(params);
			if (jsonObject != null) {
				JSONArray jsonArray = jsonObject.optJSONArray("list");
				if (jsonArray != null) {
					list = new ArrayList<SelectedUserData>();

					// count is the array length, not a value sent by the server, so after a parse
					// it always equals the list size; a three-element array gives 3. Without an
					// array, count keeps its earlier value.
					count = jsonArray.length();
					for (int i = 0; i < count; i++) {
						JSONObject jo = jsonArray.optJSONObject(i);
						list.add(new SelectedUserData(jo));
					}
				}
			}
		}
		
	}

}
