/*
 * Data holder for one matched group in the search results: the group id, its avatar strings, and a
 * title that may carry highlight spans. Searcher fills it when a group name matches.
 */
package com.zennono.hula.search.result;

public class SearchGroupResult {
    private String gid;
    private String[] avatar;
    private CharSequence title;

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

    public CharSequence getTitle() {
        return title;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }
}
