/*
 * Parses a search response: a count and a list of SearchResultData built from each array element.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchRespData extends BaseRespData {

	private int count;
	private List<SearchResultData> list;
	
	public int getCount() {
		return count;
	}

	public List<SearchResultData> getList() {
		return list;
	}

	@Override
	public void onSetParams(String jsonData) {
		if (!StringUtils.isEmpty(jsonData)) {
			JSONObject object = JsonUtils.toJsonObj(jsonData);
			if (object != null) {
				// count comes from its own key, not from the array length.
				count = object.optInt("count");
				final JSONArray array = object.optJSONArray("list");
				// With no "list" array, list stays null rather than empty.
				if (array != null) {
					final int size = array.length();
					list = new ArrayList<SearchResultData>();
					for (int index = 0; index < size; index++) {
						final JSONObject item = array.optJSONObject(index);
						SearchResultData data = new SearchResultData(item);
						list.add(data);
					}
				}
			}
		}
	}

}
