package com.zennono.hula.core.data;

import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Gift record response: count plus GiftRecordData entries.
 */
public class GetGiftRecordRespData extends BaseRespData {
    private int count;
    private List<GiftRecordData> list;

    public int getCount() {
        return count;
    }

    public List<GiftRecordData> getList() {
        return list;
    }

    @Override
    public void onSetParams(String params) {
        if (!StringUtils.isEmpty(params)) {
            JSONObject json = JsonUtils.toJsonObj(params);
            if (json != null) {
                // The count is read independently and defaults to 0.
                count = json.optInt("count");
                JSONArray ary = json.optJSONArray("list");
                // Without a "list" array, getList returns null rather than an empty list.
                if (ary != null) {
                    list = new ArrayList<GiftRecordData>();
                    int length = ary.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject item = ary.optJSONObject(i);
                        // Records keep the order of the array.
                        GiftRecordData recordData = new GiftRecordData(item);
                        list.add(recordData);
                    }
                }
            }
        }
    }
}
