package com.zennono.hula.contact.data;

/**
 * One match in the picker's search list; name and nick may carry the highlighted match.
 */
public class SearchItem {
    private int uid;
    private String avatar;
    /**
     * Kept as CharSequence so spanned text survives; toString would drop the highlight styling.
     */
    private CharSequence name;
    private CharSequence nick;
    /**
     * Defaults to false, so an item is disabled until setEnable(true) is called.
     */
    private boolean enable;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public CharSequence getName() {
        return name;
    }

    public void setName(CharSequence name) {
        this.name = name;
    }

    public CharSequence getNick() {
        return nick;
    }

    public void setNick(CharSequence nick) {
        this.nick = nick;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
