/*
 * Constants for the voice room list: integer item types for view types, string keys for the three
 * room groups, and integer action codes.
 */
package com.zennono.hula.live.voiceLive.contract;

public class VoiceRoomContract {


    /**
     * Item type codes 0 to 2 are distinct, so an adapter can use them directly as view types.
     */
    public static final int ITEM_ADD = 0;
    public static final int ITEM_GROUP = 1;
    public static final int ITEM_ROOM = 2;


    /**
     * Group keys are plain strings, so they compare with equals, not by identity.
     */
    public static final String GROUP_OWN = "group_1";
    public static final String GROUP_JOINED = "group_2";
    public static final String GROUP_FOLLOWED = "group_3";

    public static final int ACTION_CREATE_ROOM = 1;

    public static final int ACTION_ENTER_ROOM = 2;

}
