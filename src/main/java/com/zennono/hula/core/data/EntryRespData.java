/*
 * Decodes an entry response into a UserObject and account credentials. The "data" object feeds
 * both the UserObject and the extend, gold and diamond fields, while a separate "account" object
 * supplies userName and password.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import org.json.JSONObject;

public class EntryRespData extends BaseRespData {
    private UserObject user;
    private String userName;
    private String password;
    private String extend;
    private int gold;
    private int diamond;

    public UserObject getUserModel() {
        // Lazily creates an empty UserObject, so the getter returns non-null even before any
        // params are parsed.
        if (user == null) {
            user = new UserObject();
        }
        return user;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getExtend() {
        return extend;
    }

    public int getGold() {
        return gold;
    }

    public int getDiamond() {
        return diamond;
    }

    @Override
    public void onSetParams(String params) {
        if (!StringUtils.isNullOrEmpty(params)) {
            JSONObject json = JsonUtils.toJsonObj(params);
            if (json != null) {
                JSONObject userObj = json.optJSONObject("data");
                // The UserObject is built even if "data" is missing, and then receives null.
                user = new UserObject(userObj);
                if (userObj != null) {
                    extend = userObj.optString("extend");
                    gold = userObj.optInt("gold");
                    diamond = userObj.optInt("diamond");
                }
                JSONObject accountObj = json.optJSONObject("account");
                // Without an "account" object, userName and password stay null.
                if (accountObj != null) {
                    userName = accountObj.optString("userName");
                    password = accountObj.optString("password");
                }
            }
        }
    }
}
