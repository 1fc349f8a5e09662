/*
 * Reads eight earnings totals from one flat JSON object: today, yesterday, this month and last
 * month, for both the user and the room. Each value is 0 when its key is missing. All stay at
 * their earlier values when params is empty or does not parse.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import org.json.JSONObject;

/** GetProfitPage数据 */
public class GetProfitRespData extends BaseRespData {

	// 今日收益
	private int userToday;
	// 昨日收益
	private int userYesterday;
	// 本月收益
	private int userThisMonth;
	// 上月收益
	private int userLastMonth;

	// 今日收益
	private int roomToday;
	// 昨日收益
	private int roomYesterday;
	// 本月收益
	private int roomThisMonth;
	// 上月收益
	private int roomLastMonth;
	
	/**
	 * Like the other getters, this returns the last parsed value, or 0 before any parse.
	 */
	public int getUserToday() {
		return userToday;
	}

	public int getUserYesterday() {
		return userYesterday;
	}

	public int getUserThisMonth() {
		return userThisMonth;
	}

	public int getUserLastMonth() {
		return userLastMonth;
	}

	public int getRoomToday() {
		return roomToday;
	}

	public int getRoomYesterday() {
		return roomYesterday;
	}

	public int getRoomThisMonth() {
		return roomThisMonth;
	}

	public int getRoomLastMonth() {
		return roomLastMonth;
	}

	@Override
	public void onSetParams(String params) {
		if (!StringUtils.isEmpty(params)) {
			JSONObject jsonObject = JsonUtils.toJsonObj(params);
			if (jsonObject != null) {
				// Keys match the field names one to one, so adding a period means adding a field,
				// a getter and a line here.
				userToday = jsonObject.optInt("userToday");
				userYesterday = jsonObject.optInt("userYesterday");
				userThisMonth = jsonObject.optInt("userThisMonth");
				userLastMonth = jsonObject.optInt("userLastMonth");
				// The room values cover the same four periods as the user values, with a "room"
				// prefix on each key.
				roomToday = jsonObject.optInt("roomToday");
				roomYesterday = jsonObject.optInt("roomYesterday");
				roomThisMonth = jsonObject.optInt("roomThisMonth");
				roomLastMonth = jsonObject.optInt("roomLastMonth");
			}
		}
	}

}
