package com.zennono.hula.search.target;

/**
 * A contact to search by display name (title) and nickname (content), each with its pinyin; temp
 * while the contact's profile is not in the user cache yet.
 */
public class SearchUserTarget {
    private int uid;
    private String avatar;
    private String title;
    /**
     * The pinyin of the title, one entry per character.
     */
    private String[] titleX;
    private String content;
    /**
     * The pinyin of the content.
     */
    private String[] contentX;
    /**
     * This starts true, so a new target counts as unloaded until setTemp(false).
     */
    private boolean temp = true;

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String[] getTitleX() {
        return titleX;
    }

    public void setTitleX(String[] titleX) {
        this.titleX = titleX;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String[] getContentX() {
        return contentX;
    }

    public void setContentX(String[] contentX) {
        this.contentX = contentX;
    }

    public boolean isTemp() {
        return temp;
    }

    public void setTemp(boolean temp) {
        this.temp = temp;
    }
}
