package com.elrotec.plugable.api.game.model;

/**
 * The logged-in user's profile, as the profile update listener hears it.
 */
public class UserProfile {

    public String accountName;
    public String nickName;
    public String portrait;
    public String uid;
    public String vipPkgName;
    /**
     * vipStatus and vipType are plain ints, and no range is checked here.
     */
    public int vipStatus;
    public int vipType;
}
