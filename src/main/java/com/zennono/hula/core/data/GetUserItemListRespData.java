/*
 * Parses an item list reply: "count" as a plain number and each element of the "list" array as a
 * UserItemData, kept in array order for getList.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetUserItemListRespData extends BaseRespData {
	private int count;
	private List<UserItemData> list;
	
	public int getCount() {
		return count;
	}
	
	public List<UserItemData> getList() {
		return list;
	}
	
	@Override
	public void onSetParams(String params) {
		if (!StringUtils.isEmpty(params)) {
			JSONObject jsonObj = JsonUtils.toJsonObj(params);
			if (jsonObj != null) {
				// count is taken as sent and not compared with the array, so it can differ from
				// the number of entries in the list.
				count = jsonObj.optInt("count");
				
				JSONArray array = jsonObj.optJSONArray("list");
				if (array != null) {
					// A fresh list replaces any earlier one only when the array exists; an empty
					// array gives an empty, non-null list.
					list = new ArrayList<>();
					
					int length = array.length();
					for(int i=0; i<length; i++){
						// Non-object elements come back null from optJSONObject and reach
						// UserItemData as null.
						JSONObject json = array.optJSONObject(i);
						list.add(new UserItemData(json));
					}
				}
			}
		}
	}
}
