/*
 * Parses a paged nearby-people response into NearbyUserData entries and a lastFlag that marks the
 * final page. Both come from one JSON object, and the flag is set even when the "list" array is
 * absent.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetNearbyPeopleRespData extends BaseRespData {

    // is last page
    private boolean lastFlag;
    // nearby user list
    private List<NearbyUserData> list;

    public boolean isLastFlag() {
        return lastFlag;
    }

    public List<NearbyUserData> getList() {
        return list;
    }

    @Override
    public void onSetParams(String params) {
        if (!StringUtils.isEmpty(params)) {
            JSONObject jsonObject = JsonUtils.toJsonObj(params);
            if (jsonObject != null) {
                // A missing key reads as false through optBoolean.
                lastFlag = jsonObject.optBoolean("lastFlag");

                JSONArray jsonArray = jsonObject.optJSONArray("list");
                if (jsonArray != null) {
                    // Each parse that finds an array replaces the list rather than appending to
                    // it, so paging callers have to merge pages themselves.
                    list = new ArrayList<NearbyUserData>();

                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject jo = jsonArray.optJSONObject(i);
                        list.add(new NearbyUserData(jo));
                    }
                }
            }
        }
    }

}
