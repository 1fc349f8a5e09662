/*
 * Parses a JSON response with up to three ranking arrays, room, sent and receive, into a map keyed
 * 0, 1 and 2. Each array that is present becomes a list of RankingItemData in array order, and an
 * absent array leaves its key out of the map. getRankMap returns that map, which stays null until
 * an input passes the emptiness check and parses to an object.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetCharmRankListRespData extends BaseRespData {
    /**
     * onSetParams fixes the keys: 0 holds the room array, 1 the sent array and 2 the receive
     * array.
     */
    private Map<Integer, List<RankingItemData>> rankMap;

    // 0-周房间魅力榜
    // 1-周赠送礼物榜
    // 2-周接收礼物榜
    public Map<Integer, List<RankingItemData>> getRankMap() {
        return rankMap;
    }

    @Override
    public void onSetParams(String params) {
        if (!StringUtils.isEmpty(params)) {
            JSONObject json = JsonUtils.toJsonObj(params);
            if (json != null) {
                // A new map is made on every successful parse, so rankings from an earlier call
                // are dropped even when a key is now missing.
                rankMap = new HashMap<Integer, List<RankingItemData>>();

                // 周房间魅力榜
                JSONArray roomAry = json.optJSONArray("room");
                // If room is absent, key 0 is never put, so getRankMap().get(0) returns null
                // rather than an empty list; an empty array still gives an empty list.
                if (roomAry != null) {
                    int length = roomAry.length();
                    List<RankingItemData> list = new ArrayList<RankingItemData>();
                    for (int i = 0; i < length; i++) {
                        JSONObject item = roomAry.optJSONObject(i);
                        RankingItemData itemData = new RankingItemData(item);
                        list.add(itemData);
                    }
                    // Example: a room array of three objects yields a three-item list stored under
                    // key 0.
                    rankMap.put(0, list);
                }

                // 周赠送礼物榜
                JSONArray sentAry = json.optJSONArray("sent");
                if (sentAry != null) {
                    int length = sentAry.length();
                    List<RankingItemData> list = new ArrayList<RankingItemData>();
                    for (int i = 0; i < length; i++) {
                        JSONObject item = sentAry.optJSONObject(i);
                        RankingItemData itemData = new RankingItemData(item);
                        list.add(itemData);
                    }
                    // The sent list goes under key 1.
                    rankMap.put(1, list);
                }

                // 周接收礼物榜
                JSONArray receiveAry = json.optJSONArray("receive");
                if (receiveAry != null) {
                    int length = receiveAry.length();
                    List<RankingItemData> list = new ArrayList<RankingItemData>();
                    for (int i = 0; i < length; i++) {
                        JSONObject item = receiveAry.optJSONObject(i);
                        RankingItemData itemData = new RankingItemData(item);
                        list.add(itemData);
                    }
                    // The receive list goes under key 2. The three blocks do not depend on each
                    // other, so any subset of keys may appear.
                    rankMap.put(2, list);
                }
            }
        }
    }
}
