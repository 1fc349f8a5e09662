/*
 * Holds shared int and string constants for a new-friends list: row types (title, request,
 * selected), group keys, and action codes numbered 1 to 5.
 */
package com.zennono.hula.contact.data;

public class NewFriend {
    public static final int TYPE_TITLE = 1;
    public static final int TYPE_REQUEST = 2;
    public static final int TYPE_SELECTED = 3;
    public static final String GROUP_REQUEST = "request";
    public static final String GROUP_SELECTED = "selected";
    public static final int ACTION_OPEN_HOME_PAGE = 1;
    public static final int ACTION_FRIEND_VALIDATION = 2;
    public static final int ACTION_DELETE_APPLY = 3;
    public static final int ACTION_MORE_APPLY = 4;
    public static final int ACTION_MAKE_FRIENDS = 5;
}
