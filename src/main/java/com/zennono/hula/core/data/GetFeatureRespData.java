/*
 * Parses a JSON response holding up to three arrays, female, male and group, into separate lists.
 * The first two hold FeatureUserData and the third holds FeatureGroupData. Each array is handled
 * on its own, so an absent array leaves its list null while the others still fill. All three lists
 * are built in array order, and a later successful parse replaces each list whose array is
 * present.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetFeatureRespData extends BaseRespData implements Serializable {
    /**
     * Fixed so that Java serialization checks against this value instead of one computed from the
     * class structure; changing it makes instances serialized earlier unreadable.
     */
    private static final long serialVersionUID = 1685172192379737564L;
    /**
     * Null unless the female array was present.
     */
    private ArrayList<FeatureUserData> femaleList;
    /**
     * Null unless the male array was present.
     */
    private ArrayList<FeatureUserData> maleList;
    /**
     * Filled from the group array with FeatureGroupData elements; null if that array is absent.
     */
    private ArrayList<FeatureGroupData> mGroupList;

    public ArrayList<FeatureUserData> getFemaleList() {
        return femaleList;
    }

    public ArrayList<FeatureUserData> getMaleList() {
        return maleList;
    }

    public ArrayList<FeatureGroupData> getGroupList() {
        return mGroupList;
    }

    @Override
    public void onSetParams(String params) {
        if (!StringUtils.isEmpty(params)) {
            JSONObject json = JsonUtils.toJsonObj(params);
            if (json != null) {
                // 解析”female“字段
                JSONArray faAry = json.optJSONArray("female");
                if (faAry != null) {
                    // A new list on each parse; an empty female array gives an empty list.
                    femaleList = new ArrayList<FeatureUserData>();
                    int length = faAry.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject item = faAry.optJSONObject(i);
                        FeatureUserData featureUser = new FeatureUserData(item);
                        femaleList.add(featureUser);
                    }
                }

                // 解析”male“字段
                JSONArray maAry = json.optJSONArray("male");
                if (maAry != null) {
                    // Same pattern as the female block, with a separate list, so the two user
                    // lists share no elements.
                    maleList = new ArrayList<FeatureUserData>();
                    int length = maAry.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject item = maAry.optJSONObject(i);
                        FeatureUserData featureUser = new FeatureUserData(item);
                        maleList.add(featureUser);
                    }
                }

                // 解析”group“字段
                JSONArray grAry = json.optJSONArray("group");
                if (grAry != null) {
                    // Group entries use FeatureGroupData rather than FeatureUserData, but
                    // otherwise follow the same one-element-per-item rule.
                    mGroupList = new ArrayList<FeatureGroupData>();
                    int length = grAry.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject item = grAry.optJSONObject(i);
                        FeatureGroupData featureGroup = new FeatureGroupData(item);
                        mGroupList.add(featureGroup);
                    }
                }
            }
        }
    }
}
