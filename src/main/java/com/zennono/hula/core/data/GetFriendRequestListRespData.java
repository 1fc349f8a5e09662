/*
 * Parses a JSON response into a count and a list of Apply records, plus a parallel list holding
 * each record's fid. Both lists are filled in the same loop, so index i in uidList always belongs
 * to index i in list.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.db.model.Apply;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetFriendRequestListRespData extends BaseRespData {
    /**
     * Holds apply.getFid() for each element rather than a value read from the JSON directly.
     */
    private List<Integer> uidList;
    private List<Apply> list;
    private int count;

    public List<Integer> getUidList() {
        return uidList;
    }

    public List<Apply> getList() {
        return list;
    }

    public int getCount() {
        return count;
    }

    @Override
    public void onSetParams(String params) {
        if (!StringUtils.isNullOrEmpty(params)) {
            JSONObject json = JsonUtils.toJsonObj(params);
            if (json != null) {
                count = json.optInt("count");
                JSONArray array = json.optJSONArray("list");
                if (array != null) {
                    // The two lists are created together, so they are either both null or both set
                    // with equal length.
                    uidList = new ArrayList<Integer>();
                    list = new ArrayList<Apply>();
                    int length = array.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject item = array.optJSONObject(i);
                        Apply apply = new Apply(item);
                        // The fid is added in the same iteration as its Apply, which keeps the two
                        // lists aligned.
                        uidList.add(apply.getFid());
                        list.add(apply);
                    }
                }
            }
        }
    }
}
