/*
 * Parses the live-theme list response, turning each element of the JSON "list" array into a
 * LiveTheme in array order.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.db.model.LiveTheme;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取直播主题列表
 */
public class GetLiveThemeListRespData extends BaseRespData {
    // live theme list
    private List<LiveTheme> list;

    public List<LiveTheme> getList() {
        return list;
    }

	@Override
	public void onSetParams(String params) {
		if (!StringUtils.isEmpty(params)) {
            JSONObject jsonObject = JsonUtils.toJsonObj(params);
            if (jsonObject != null) {
                JSONArray jsonArray = jsonObject.optJSONArray("list");
                if (jsonArray != null) {
                    // Built only when "list" is a JSON array; an absent key, or one holding
                    // another type, makes optJSONArray return null and leaves list unchanged.
                    list = new ArrayList<LiveTheme>();

                    int length = jsonArray.length();
                    // Length is read once before the loop, so for an array of 3 objects the
                    // constructor runs for indexes 0, 1 and 2.
                    for (int i = 0; i < length; i++) {
                        JSONObject jo = jsonArray.optJSONObject(i);
                        list.add(new LiveTheme(jo));
                    }
                }
            }
        }
	}

}
