/*
 * Parses online-reward status. State and count come straight from the "data" object. The last
 * claim date and time sit in a JSON string nested under "data.params", which is parsed a second
 * time.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import org.json.JSONObject;

/** 在线奖励数据信息 **/
public class GetOnlineInfoRespData extends BaseRespData {

	private int state;
	// 最后领取的日期
	private String lastDate;
	// 最后领取的时间
	private String lastTime;
	private int count;

	public int getState() {
		return state;
	}

	public String getLastDate() {
		return lastDate;
	}

	public String getLastTime() {
		return lastTime;
	}

	public int getCount() {
		return count;
	}

	@Override
	public void onSetParams(String params) {
		if (!StringUtils.isEmpty(params)) {
			JSONObject jsonObject = JsonUtils.toJsonObj(params);
			if (jsonObject != null) {
				JSONObject dataObj = jsonObject.optJSONObject("data");
				if (dataObj != null) {
					state = dataObj.optInt("state");
					count = dataObj.optInt("count");

					// "params" holds a nested JSON string
					String paramsStr = dataObj.optString("params");
					if (!StringUtils.isEmpty(paramsStr)) {
						JSONObject paramsObj = JsonUtils
								.toJsonObj(paramsStr);
						// If toJsonObj yields null for the nested string, lastDate and lastTime
						// stay as they were, while state and count are already set.
						if (paramsObj != null) {
							lastDate = paramsObj.optString("lastDate");
							lastTime = paramsObj.optString("lastTime");
						}
					}
				}
			}
		}
	}
}
