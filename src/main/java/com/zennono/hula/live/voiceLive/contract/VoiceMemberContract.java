/*
 * Integer action codes for member list actions; each constant has its own value so a listener can
 * switch on it.
 */
package com.zennono.hula.live.voiceLive.contract;

public class VoiceMemberContract {

    public static final int ACTION_VIEW_HOME_PAGE = 1;

    public static final int ACTION_TOGGLE_OPTION_BAR = 2;

    /**
     * The three codes 3 to 5 are distinct room-management actions, separate from viewing the home
     * page or toggling the option bar.
     */
    public static final int ACTION_REMOVE_ROOM_MEMBER = 3;
    public static final int ACTION_SET_ROOM_ADMIN = 4;
    public static final int ACTION_SET_ROOM_MEMBER = 5;
}
