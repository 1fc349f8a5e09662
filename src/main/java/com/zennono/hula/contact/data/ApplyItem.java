package com.zennono.hula.contact.data;

/**
 * One pending friend application in the contact list's header: the applicant's uid and avatar.
 */
public class ApplyItem {
    /**
     * fid is the applicant's uid as an int; it is 0 until set.
     */
    private int fid;
    private String avatar;

    public int getFid() {
        return fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
