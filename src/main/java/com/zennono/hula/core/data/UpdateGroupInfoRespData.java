/*
 * Parses a group update response into a result flag, a gid and a list of IMMessage objects built
 * from the "list" array.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateGroupInfoRespData extends BaseRespData {

	private List<IMMessage> list;
	private boolean result;
	private String gid;
	
	public List<IMMessage> getList() {
		return list;
	}

	public boolean isResult() {
		return result;
	}

	public String getGid() {
		return gid;
	}

	@Override
	public void onSetParams(String jsonData) {
		// Empty or unparsable input leaves result false, gid null and list null.
		if (!StringUtils.isEmpty(jsonData)) {
			JSONObject object = JsonUtils.toJsonObj(jsonData);
			if (object != null) {
				result = object.optBoolean("result");
				gid = object.optString("gid");
				// Without a "list" array, list stays null. When the array is present, each element
				// is fetched with optJSONObject, which gives null for an element that is not an
				// object. That value is passed on to the IMMessage constructor unchanged.
				JSONArray array = object.optJSONArray("list");
				if (array != null) {
					list = new ArrayList<IMMessage>();
					int size = array.length();
					for (int index = 0; index < size; index++) {
						JSONObject child = array.optJSONObject(index);
						IMMessage msg = new IMMessage(child);
						list.add(msg);
					}
				}
			}
		}
	}

}
