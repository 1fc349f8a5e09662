/*
 * Parses the game in progress: gameId and roomId come from the top level. It also builds a map of
 * RoomInfoData from a JSON string nested under "extend". That string is parsed again, and each of
 * its values becomes one map entry.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 进行中的游戏信息
 */
public class GetPlayingGameRespData extends BaseRespData {
	
	// 进行中的游戏编号
	private int gameId;
	// 进行中的游戏房号
	private int roomId;

	// game id -> RoomInfoData
	private Map<Integer, RoomInfoData> map;

	public int getGameId() {
		return gameId;
	}

	public int getRoomId() {
		return roomId;
	}

	public Map<Integer, RoomInfoData> getMap() {
		return map;
	}

	@Override
	public void onSetParams(String params) {
		if (!StringUtils.isEmpty(params)) {
			JSONObject jsonObject = JsonUtils.toJsonObj(params);
			if (jsonObject != null) {
				gameId = jsonObject.optInt("gameId");
				roomId = jsonObject.optInt("roomId");

				String extend = jsonObject.optString("extend");
				if (!StringUtils.isEmpty(extend)) {
					JSONObject extendObj = JsonUtils.toJsonObj(extend);
					if (extendObj != null) {
						// The map is created only when "extend" parses to an object, so getMap can
						// return null.
						map = new HashMap<Integer, RoomInfoData>();
						Iterator<String> keys = extendObj.keys();
						while (keys.hasNext()) {
							String key = keys.next();
							JSONObject dataObj = extendObj.optJSONObject(key);
							RoomInfoData data = new RoomInfoData(dataObj);
							// Entries are keyed by the gameId each RoomInfoData reports, not by
							// the JSON key; if two values report the same gameId, only the one
							// iterated last is kept.
							map.put(data.getGameId(), data);
						}
					}
				}
			}
		}
	}

}
