/*
 * Reads a score, a total and a did from a JSON response string, using long for the two counts.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import org.json.JSONObject;

public class SendFlowerRespData extends BaseRespData {

	private long score;
	private long total;
	private String did;
	
	public long getScore() {
		return score;
	}

	public long getTotal() {
		return total;
	}

	public String getDid() {
		return did;
	}

	@Override
	public void onSetParams(String jsonData) {
		// Empty or unparsable input leaves score and total at 0 and did null.
		if (!StringUtils.isEmpty(jsonData)) {
			JSONObject object = JsonUtils.toJsonObj(jsonData);
			if (object != null) {
				score = object.optLong("score");
				total = object.optLong("total");
				did = object.optString("did");
			}
		}
	}
	
}
