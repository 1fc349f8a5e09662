/*
 * Builds a list of UserObject entries from a reply's "list" array, one per element in the same
 * order, after testing params with StringUtils.isNullOrEmpty.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetUserListRespData extends BaseRespData {

	private List<UserObject> userList;

	public GetUserListRespData() {
		
	}

	public List<UserObject> getUserList() {
		return userList;
	}

	@Override
	public void onSetParams(String params) {
		if (!StringUtils.isNullOrEmpty(params)) {
			JSONObject jsonObj = JsonUtils.toJsonObj(params);
			if (jsonObj != null) {
				JSONArray users = jsonObj.optJSONArray("list");
				// Without the array, userList keeps its earlier value, null on a new instance; an
				// empty array gives an empty list.
				if(users != null){
					userList = new ArrayList<>();
					
					int length = users.length();
					for (int i = 0; i < length; i++) {
						// Each element is read as a JSON object, and any other element arrives at
						// UserObject as null.
						JSONObject jsonUser = users.optJSONObject(i);
						userList.add(new UserObject(jsonUser));
					}
				}
			}
		}
	}

}
