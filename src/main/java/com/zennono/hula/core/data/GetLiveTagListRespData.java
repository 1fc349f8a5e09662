/*
 * Builds a list of LiveTag models from the "list" array of a JSON response body. The list stays
 * null when params is empty, when it does not parse to an object, or when it has no such array.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.db.model.LiveTag;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetLiveTagListRespData extends BaseRespData {
    // live tag list
    private List<LiveTag> list;

    public List<LiveTag> getList() {
        return list;
    }

	@Override
	public void onSetParams(String params) {
		if (!StringUtils.isEmpty(params)) {
            JSONObject jsonObject = JsonUtils.toJsonObj(params);
            if (jsonObject != null) {
                JSONArray jsonArray = jsonObject.optJSONArray("list");
                if (jsonArray != null) {
                    list = new ArrayList<LiveTag>();

                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        // optJSONObject yields null for an element that is not an object, and that
                        // value still goes to the LiveTag constructor, so the list length always
                        // matches the array length.
                        JSONObject jo = jsonArray.optJSONObject(i);
                        list.add(new LiveTag(jo));
                    }
                }
            }
        }
	}

}
