/*
 * Turns each element of a reply's "list" array into a Vip model, keeping array order, and returns
 * the result through getList.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.db.model.Vip;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetVipListRespData extends BaseRespData {
	private List<Vip> list;

	public List<Vip> getList() {
		return list;
	}

	@Override
	public void onSetParams(String params) {
		if (!StringUtils.isEmpty(params)) {
			JSONObject jsonObj = JsonUtils.toJsonObj(params);
			if (jsonObj != null) {
				JSONArray array = jsonObj.optJSONArray("list");
				// With no array, list stays at its earlier value, null on a new instance; [] gives
				// an empty list.
				if (array != null) {
					list = new ArrayList<>();
					
					int length = array.length();
					for(int i=0; i<length; i++){
						// optJSONObject returns null for a non-object element, and Vip receives
						// that null.
						list.add(new Vip(array.optJSONObject(i)));
					}
				}
			}
		}
	}
}
