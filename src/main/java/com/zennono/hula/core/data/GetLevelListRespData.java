/*
 * Turns the "list" array of a JSON response body into Level models, keeping array order. The
 * getter returns null until onSetParams has seen a non-empty body that parses to an object holding
 * that array.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.db.model.Level;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetLevelListRespData extends BaseRespData {
    // level list
    private List<Level> list;

    public List<Level> getList() {
        return list;
    }

	@Override
	public void onSetParams(String params) {
		if (!StringUtils.isEmpty(params)) {
            JSONObject jsonObject = JsonUtils.toJsonObj(params);
            if (jsonObject != null) {
                JSONArray jsonArray = jsonObject.optJSONArray("list");
                if (jsonArray != null) {
                    // Each successful parse replaces any earlier list with a fresh one, and an
                    // empty array yields an empty, non-null list.
                    list = new ArrayList<Level>();

                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject jo = jsonArray.optJSONObject(i);
                        list.add(new Level(jo));
                    }
                }
            }
        }
	}

}
