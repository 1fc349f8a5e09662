/*
 * Parses a JSON response holding a count and a list array into a Banner list, one Banner per array
 * element, kept in order.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.db.model.Banner;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetAdListRespData extends BaseRespData {
    /**
     * Read straight from the count key rather than from the list size, so the two can differ; 0
     * when the key is absent.
     */
    private int count;
    /**
     * Null unless the response contained a list array.
     */
    private List<Banner> list;

    public int getCount() {
        return count;
    }

    public List<Banner> getList() {
        return list;
    }

    @Override
    public void onSetParams(String params) {
        if (!StringUtils.isEmpty(params)) {
            JSONObject json = JsonUtils.toJsonObj(params);
            if (json != null) {
                count = json.optInt("count");
                JSONArray ary = json.optJSONArray("list");
                if (ary != null) {
                    // Rebuilt on every parse; an empty array gives an empty list rather than null.
                    list = new ArrayList<Banner>();
                    int length = ary.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject item = ary.optJSONObject(i);
                        Banner banner = new Banner(item);
                        list.add(banner);
                    }
                }
            }
        }
    }
}
