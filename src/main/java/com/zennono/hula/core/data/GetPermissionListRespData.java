/*
 * Parses a permission list response, turning each element of the "list" array into a Permission in
 * array order.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.db.model.Permission;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetPermissionListRespData extends BaseRespData {
    // permission list
    private List<Permission> list;

    public List<Permission> getList() {
        return list;
    }

	
	@Override
	public void onSetParams(String params) {
		if (!StringUtils.isEmpty(params)) {
            JSONObject jsonObject = JsonUtils.toJsonObj(params);
            if (jsonObject != null) {
                JSONArray jsonArray = jsonObject.optJSONArray("list");
                if (jsonArray != null) {
                    // Created only when the array exists. getList therefore returns null for an
                    // empty body, a body that does not parse, or a missing key. An empty array
                    // gives an empty list.
                    list = new ArrayList<Permission>();

                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject jo = jsonArray.optJSONObject(i);
                        list.add(new Permission(jo));
                    }
                }
            }
        }
	}

}
