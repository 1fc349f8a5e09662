/*
 * Parses a paged message response into IMMessage models plus a last-page flag. onSetParams reads
 * lastFlag first and then the "list" array. isEmpty gives callers a single null-or-empty check on
 * the result.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetMessageListRespData extends BaseRespData {
    // list of messages
    private List<IMMessage> list;
    // is last page
    private boolean lastFlag;

    public List<IMMessage> getList() {
        return list;
    }

    /**
     * True both before any list was parsed and when the server sent an empty array, so callers
     * need not null-check getList first.
     */
    public boolean isEmpty() {
        return list == null || list.isEmpty();
    }

    public boolean isLastFlag() {
        return lastFlag;
    }

    @Override
    public void onSetParams(String params) {
        if (!StringUtils.isNullOrEmpty(params)) {
            JSONObject jsonObject = JsonUtils.toJsonObj(params);
            if (jsonObject != null) {
                // optBoolean gives false when "lastFlag" is missing, so an absent flag reads as
                // "more pages remain".
                lastFlag = jsonObject.optBoolean("lastFlag");

                JSONArray jsonArray = jsonObject.optJSONArray("list");
                if (jsonArray != null) {
                    list = new ArrayList<IMMessage>();

                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject jo = jsonArray.optJSONObject(i);
                        list.add(new IMMessage(jo));
                    }
                }
            }
        }
    }

}
