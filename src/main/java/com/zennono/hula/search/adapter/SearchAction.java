/*
 * Integer action codes that the search list's row holders pass to onViewAction when a row is
 * clicked, one code per clickable row kind. The ten values, 1 to 10, are all distinct.
 */
package com.zennono.hula.search.adapter;

public class SearchAction {
    public static final int ON_USER_ITEM_CLICK = 1;
    public static final int ON_GROUP_ITEM_CLICK = 2;
    public static final int ON_GAME_ITEM_CLICK = 3;
    public static final int ON_RECORD_ITEM_CLICK = 4;
    public static final int ON_MORE_ITEM_CLICK = 5;
    public static final int ON_FOUND_ITEM_CLICK = 6;
    public static final int ON_SEARCH_ITEM_CLICK = 7;
    public static final int ON_FOLLOWING_ITEM_CLICK = 8;
    public static final int ON_FOLLOWER_ITEM_CLICK = 9;
    public static final int ON_VOICE_ROOM_CLICK = 10;
}
