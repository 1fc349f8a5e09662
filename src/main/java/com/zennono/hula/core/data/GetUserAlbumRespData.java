/*
 * Parses the "list" array of a reply into AlbumData entries, one per element and in array order;
 * getList returns null until a reply containing that array is parsed.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetUserAlbumRespData extends BaseRespData {
	
	private List<AlbumData> list;
	
	public GetUserAlbumRespData() {
		
	}
	
	public List<AlbumData> getList() {
		return list;
	}

	@Override
	public void onSetParams(String params) {
		if(!StringUtils.isEmpty(params)){
			JSONObject jsonObj = JsonUtils.toJsonObj(params);
			if (jsonObj != null) {
				JSONArray array = jsonObj.optJSONArray("list");
				// A missing or non-array "list" leaves list as it was, while an empty array yields
				// an empty, non-null list.
				if (array != null) {
					list = new ArrayList<>();
					
					int length = array.length();
					for(int i=0; i<length; i++){
						// An element that is not a JSON object comes back null here and is still
						// handed to AlbumData.
						JSONObject json = array.optJSONObject(i);
						list.add(new AlbumData(json));
					}
				}
			}
		}
	}

}
