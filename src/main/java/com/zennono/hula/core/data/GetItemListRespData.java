/*
 * Parses a JSON response body into a total count and a list of Item models, one per element of the
 * "list" array. onSetParams fills both fields. The getters just return them, so they read 0 and
 * null until a non-empty body that parses to an object has been handled.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.db.model.Item;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetItemListRespData extends BaseRespData {
    // total number of items
	private int count;
    // item list
    private List<Item> list;

    public int getCount() {
        return count;
    }

    public List<Item> getList() {
        return list;
    }
	
	@Override
	public void onSetParams(String params) {
		// An empty params string leaves count and list at their earlier values.
		if (!StringUtils.isEmpty(params)) {
            JSONObject jsonObject = JsonUtils.toJsonObj(params);
            if (jsonObject != null) {
                count = jsonObject.optInt("count");

                JSONArray jsonArray = jsonObject.optJSONArray("list");
                if (jsonArray != null) {
                    // The list is created only when a "list" array is present, so getList can
                    // still return null after count has been set.
                    list = new ArrayList<Item>();

                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject jo = jsonArray.optJSONObject(i);
                        list.add(new Item(jo));
                    }
                }
            }
        }
	}

}
