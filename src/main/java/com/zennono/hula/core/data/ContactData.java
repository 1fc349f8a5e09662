/*
 * Holds a contact entry of fuid, mobile and friend values, read from a JSONObject or set through
 * setters.
 */
package com.zennono.hula.core.data;

import org.json.JSONObject;

public class ContactData {

    private int fuid;
    private String mobile;
    private int friend;

    public ContactData() {
    }

    public ContactData(JSONObject obj) {
        // A null object leaves fuid and friend at 0 and mobile null; friend is an int, not a
        // boolean.
        if (obj != null) {
            fuid = obj.optInt("fuid");
            mobile = obj.optString("mobile");
            friend = obj.optInt("friend");
        }
    }

    public int getFuid() {
        return fuid;
    }

    public void setFuid(int fuid) {
        this.fuid = fuid;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getFriend() {
        return friend;
    }

    public void setFriend(int friend) {
        this.friend = friend;
    }
}
