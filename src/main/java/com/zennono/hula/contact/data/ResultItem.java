package com.zennono.hula.contact.data;

/**
 * One picked contact in the picker's avatar strip.
 */
public class ResultItem {
    private int uid;
    private String avatar;

    /**
     * There are no setters, so a changed avatar needs a new item.
     */
    public ResultItem(int uid, String avatar) {
        this.uid = uid;
        this.avatar = avatar;
    }

    public int getUid() {
        return uid;
    }

    public String getAvatar() {
        return avatar;
    }
}
