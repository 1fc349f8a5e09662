/*
 * Parses a ranking response that pairs a total and a ranking list with the caller's own entry.
 * That entry's hits, rank and room id are read from a nested "self" object.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetRankingListRespData2 extends BaseRespData {

	// total
	private int total;
	// hits
	private int hits;
	// rank
	private int rank;
	// room id
	private int rid;
	// ranking list
	private List<RankingItemData> list;

	public int getTotal() {
		return total;
	}

	public int getRid() {
		return rid;
	}

	public int getHits() {
		return hits;
	}

	public int getRank() {
		return rank;
	}

	public List<RankingItemData> getList() {
		return list;
	}

	@Override
	public void onSetParams(String params) {
		// There is no empty-string check here; params goes straight to JsonUtils.toJsonObj, and
		// only a non-null result is read.
		JSONObject jsonObject = JsonUtils.toJsonObj(params);
		if (jsonObject != null) {
			total = jsonObject.optInt("total");

			JSONObject selfObj = jsonObject.optJSONObject("self");
			// When "self" is absent, hits, rank and rid keep their previous values, which are 0 on
			// a fresh object.
			if (selfObj != null) {
				hits = selfObj.optInt("hits");
				rank = selfObj.optInt("rank");
				// The JSON key is "roomId", while the field it fills is rid.
				rid = selfObj.optInt("roomId");
			}

			JSONArray jsonArray = jsonObject.optJSONArray("list");
			if (jsonArray != null) {
				list = new ArrayList<RankingItemData>();

				int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject jo = jsonArray.optJSONObject(i);
					list.add(new RankingItemData(jo));
				}
			}
		}
	}

}
