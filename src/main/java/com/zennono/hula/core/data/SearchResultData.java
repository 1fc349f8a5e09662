/*
 * Holds one search hit as a type code and a string id whose source key depends on that type.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.utils.StringUtils;

import org.json.JSONObject;

public class SearchResultData {

	private int type;
	private String id;

	public SearchResultData(JSONObject object) {
		this.type = object.optInt("type");
		// Types 1 to 3 read "fuid" and type 4 reads "uid", so {"type":4,"uid":"12"} stores "12".
		// Any other type leaves id null.
		switch (this.type) {
		case 1:
			this.id = object.optString("fuid");
			break;
		case 2:
			this.id = object.optString("fuid");
			break;
		case 3:
			this.id = object.optString("fuid");
			break;
		case 4:
			this.id = object.optString("uid");
			break;
		}
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * getUid and getRid both parse the same stored id.
	 */
	public int getUid() {
		return StringUtils.parseInt(id);
	}

	public int getRid() {
		return StringUtils.parseInt(id);
	}

}
