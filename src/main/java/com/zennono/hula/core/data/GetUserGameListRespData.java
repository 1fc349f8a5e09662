/*
 * Reads a reply holding a "count" number and a "list" array of integers; count and list are set
 * independently, so one can change without the other.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetUserGameListRespData extends BaseRespData {
	private int count;
	private List<Integer> list;
	
	public List<Integer> getList() {
		return list;
	}
	
	public int getCount() {
		return count;
	}
	
	@Override
	public void onSetParams(String params) {
		if (!StringUtils.isEmpty(params)) {
			JSONObject jsonObj = JsonUtils.toJsonObj(params);
			if (jsonObj != null) {
				// count comes from the reply's field, not from the array length, so it can differ
				// from getList().size().
				count = jsonObj.optInt("count");
				
				JSONArray array = jsonObj.optJSONArray("list");
				if (array != null) {
					list = new ArrayList<>();
					int size = array.length();
					
					for(int i=0; i<size; i++){
						// optInt yields 0 for an element it cannot read as a number, e.g. [3,"x"]
						// becomes [3,0].
						final int type = array.optInt(i);
						list.add(Integer.valueOf(type));
					}
				}
			}
		}
	}
}
