package com.zennono.hula.search.target;

/**
 * A group chat to search by name, with the name's pinyin (one entry per character).
 */
public class SearchGroupTarget {
    private String gid;
    /**
     * More than one avatar per group.
     */
    private String[] avatar;
    private String title;
    /**
     * One entry per title character, by index, so a match maps back to characters of the name.
     */
    private String[] pinyin;

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String[] getAvatar() {
        return avatar;
    }

    public void setAvatar(String[] avatar) {
        this.avatar = avatar;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String[] getPinyin() {
        return pinyin;
    }

    public void setPinyin(String[] pinyin) {
        this.pinyin = pinyin;
    }
}
