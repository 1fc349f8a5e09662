/*
 * Copies the result of claiming an online reward from the top level of a JSON body: gold gained,
 * success flag, count, currency and the last claim date and time. These keys sit on the root
 * object, not under a "data" object.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import org.json.JSONObject;

/**
 * 领取在线奖励
 */
public class GetOnlineRewardRespData extends BaseRespData  {

	// 领取得到金币数量
	private int gold;
	// 领取是否成功
	private boolean result;
	private int count;
	private int currency;
	// 最后领取的日期
	private String lastDate;
	// 最后领取的时间
	private String lastTime;

	public int getGold() {
		return gold;
	}

	public boolean isResult() {
		return result;
	}

	public String getLastTime() {
		return lastTime;
	}

	public int getCount() {
		return count;
	}

	public int getCurrency() {
		return currency;
	}

	public String getLastDate() {
		return lastDate;
	}

	@Override
	public void onSetParams(String params) {
		if (!StringUtils.isEmpty(params)) {
			JSONObject jsonObject = JsonUtils.toJsonObj(params);
			if (jsonObject != null) {
				gold = jsonObject.optInt("gold");
				// A missing "result" key reads as false, the same as a failed claim.
				result = jsonObject.optBoolean("result");
				count = jsonObject.optInt("count");
				currency = jsonObject.optInt("currency");
				// optString gives "" for a missing key, so after any successful parse lastDate and
				// lastTime are empty strings rather than null.
				lastDate = jsonObject.optString("lastDate");
				lastTime = jsonObject.optString("lastTime");
			}
		}
	}

}
