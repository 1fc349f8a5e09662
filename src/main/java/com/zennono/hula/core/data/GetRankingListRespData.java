/*
 * Parses a paged ranking response into RankingData entries and a lastFlag that marks the final
 * page.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetRankingListRespData extends BaseRespData {

	// ranking list
	private List<RankingData> list;
	// is last page
	private boolean lastFlag;

	public List<RankingData> getList() {
		return list;
	}

	public boolean isLastFlag() {
		return lastFlag;
	}

	@Override
	public void onSetParams(String params) {
		if (!StringUtils.isEmpty(params)) {
			JSONObject jsonObject = JsonUtils.toJsonObj(params);
			if (jsonObject != null) {
				// A missing "lastFlag" key reads as false.
				lastFlag = jsonObject.optBoolean("lastFlag");

				JSONArray jsonArray = jsonObject.optJSONArray("list");
				if (jsonArray != null) {
					// Each parse that finds an array replaces the previous list with a fresh one;
					// otherwise the list is left as it was.
					list = new ArrayList<RankingData>();

					int length = jsonArray.length();
					for (int i = 0; i < length; i++) {
						JSONObject jo = jsonArray.optJSONObject(i);
						list.add(new RankingData(jo));
					}
				}
			}
		}
	}

}
