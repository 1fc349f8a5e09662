package com.zennono.hula.core.db.model;

import org.json.JSONObject;

/**
 * A group member row (member_info): the member's uid and alias in the group. The member grid
 * also holds its plus and minus buttons as members with negative ids.
 */
public class ChatMember extends DBModel {
    private static final long serialVersionUID = 6201379904466231875L;

    private int mid;
    private String alias;

    public ChatMember() {
    }

    /**
     * For entries known only by id, such as the grid's plus and minus buttons with negative ids;
     * alias stays null.
     */
    public ChatMember(int mid) {
        this.mid = mid;
    }

    public ChatMember(JSONObject json) {
        if (json != null) {
            mid = json.optInt("mid");
            // A missing alias gives an empty string, while the id-only constructor leaves it null.
            alias = json.optString("alias");
        }
    }

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
