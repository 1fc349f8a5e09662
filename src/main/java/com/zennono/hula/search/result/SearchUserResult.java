package com.zennono.hula.search.result;

/**
 * One user hit; the title or the content (the nickname) carries the highlight spans.
 */
public class SearchUserResult {
    private int uid;
    private String avatar;
    /**
     * Either the title or the content carries the spans, not always both.
     */
    private CharSequence title;
    /**
     * The nickname.
     */
    private CharSequence content;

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

    public CharSequence getTitle() {
        return title;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public CharSequence getContent() {
        return content;
    }

    public void setContent(CharSequence content) {
        this.content = content;
    }
}
