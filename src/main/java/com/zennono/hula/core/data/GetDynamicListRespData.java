/*
 * Parses a paged JSON response into a lastFlag and a list of Dynamic objects, each built from one
 * array element and then run through parseJson. getDynamicList never returns null: when parsing
 * produced no list, it creates an empty one on first access.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.db.model.Dynamic;
import com.zennono.hula.core.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetDynamicListRespData extends BaseRespData {
    private boolean lastFlag;
    private List<Dynamic> dynamicList;

    public boolean isLastFlag() {
        return lastFlag;
    }

    public List<Dynamic> getDynamicList() {
        // The lazy creation lets callers iterate without a null check. The same empty list is kept
        // and returned on later calls until a parse replaces it.
        if (dynamicList == null) {
            dynamicList = new ArrayList<Dynamic>();
        }

        return dynamicList;
    }

    @Override
    public void onSetParams(String params) {
        JSONObject json = JsonUtils.toJsonObj(params);
        if (json != null) {
            lastFlag = json.optBoolean("lastFlag");

            JSONArray jsonAry = json.optJSONArray("list");
            if (jsonAry != null) {
                dynamicList = new ArrayList<Dynamic>();
                int length = jsonAry.length();
                for (int i = 0; i < length; i++) {
                    JSONObject item = jsonAry.optJSONObject(i);
                    // The value returned by parseJson is what gets stored, so the list holds
                    // whatever that call returns for each element.
                    dynamicList.add(new Dynamic(item).parseJson());
                }
            }
        }
    }
}
