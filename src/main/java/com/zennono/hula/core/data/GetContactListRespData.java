/*
 * Parses a JSON response into a count and a list of ContactData, setting each contact's fuid,
 * friend and mobile from the matching keys of one array element.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetContactListRespData extends BaseRespData {
    private List<ContactData> list;
    /**
     * Read from the count key, separate from how many list items were parsed.
     */
    private int count;

    public List<ContactData> getList() {
        return list;
    }

    public int getCount() {
        return count;
    }

    @Override
    public void onSetParams(String params) {
        // When this guard fails or the text does not parse to an object, list and count keep their
        // previous values.
        if (!StringUtils.isNullOrEmpty(params)) {
            JSONObject json = JsonUtils.toJsonObj(params);
            if (json != null) {
                count = json.optInt("count");
                JSONArray jsonAry = json.optJSONArray("list");
                if (jsonAry != null) {
                    list = new ArrayList<ContactData>();
                    int length = jsonAry.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject item = jsonAry.optJSONObject(i);
                        ContactData contact = new ContactData();
                        // Missing numeric keys give 0 and a missing mobile gives an empty string,
                        // following the org.json opt defaults.
                        contact.setFuid(item.optInt("fuid"));
                        contact.setFriend(item.optInt("friend"));
                        contact.setMobile(item.optString("mobile"));
                        list.add(contact);
                    }
                }
            }
        }
    }
}
