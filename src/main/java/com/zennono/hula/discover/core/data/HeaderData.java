package com.zennono.hula.discover.core.data;

/**
 * The album header row's data: whose album it is and the cover drawn behind the avatar.
 */
public class HeaderData {

    private int userId;
    private String cover;

    /**
     * Once built, a header cannot change: there are no setters, so a new user or cover needs a new
     * instance.
     */
    public HeaderData(int userId, String cover) {
        this.userId = userId;
        this.cover = cover;
    }

    public int getUserId() {
        return userId;
    }

    public String getCover() {
        return cover;
    }
}
