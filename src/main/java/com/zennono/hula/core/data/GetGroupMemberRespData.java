/*
 * Parses a JSON response into a count and a list of ChatMember records built from the elements of
 * the list array.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.db.model.ChatMember;
import com.zennono.hula.core.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetGroupMemberRespData extends BaseRespData {
    private List<ChatMember> list;
    private int count;

    public int getCount() {
        return count;
    }

    public List<ChatMember> getList() {
        return list;
    }

    @Override
    public void onSetParams(String params) {
        // The raw text is parsed without a prior emptiness check, and only a non-null JSONObject
        // updates the fields.
        JSONObject json = JsonUtils.toJsonObj(params);
        if (json != null) {
            // Read from the count key, separate from the list length.
            count = json.optInt("count");

            JSONArray jsonAry = json.optJSONArray("list");
            if (jsonAry != null) {
                // Replaced on each successful parse; stays null if there is no list array.
                list = new ArrayList<ChatMember>();
                int length = jsonAry.length();
                for (int i = 0; i < length; i++) {
                    JSONObject item = jsonAry.optJSONObject(i);
                    ChatMember member = new ChatMember(item);
                    list.add(member);
                }
            }
        }
    }
}
