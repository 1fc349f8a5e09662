/*
 * Shared integer and string constants for the discover screens: action codes for user taps, event
 * codes, marker strings for data and ids, and view-type numbers that adapters such as
 * AlbumListAdapter switch on when they inflate rows. Nothing here holds state; each value only has
 * meaning when producer and consumer compare against the same constant.
 */
package com.zennono.hula.discover.core;

public class Contract {

    /**
     * Action codes run without gaps from 101 to 123, one for each kind of tap or menu action on a
     * dynamic, a comment or a cover.
     */
    public static final int ACTION_SUBJECT_TOPIC = 101;
    public static final int ACTION_HOME_PAGE = 102;
    public static final int ACTION_ADD_FRIEND = 103;
    public static final int ACTION_DELETE_DYNAMIC = 104;
    public static final int ACTION_OPEN_TOPIC = 105;
    public static final int ACTION_VIEW_IMAGE = 106;
    public static final int ACTION_ADD_COMMENT = 107;
    public static final int ACTION_TRANSFER_DYNAMIC = 108;
    public static final int ACTION_COPY_TEXT = 109;
    public static final int ACTION_REPLY_COMMENT = 110;
    public static final int ACTION_COMMENT_MENU = 111;
    public static final int ACTION_ADD_LIKE = 112;
    public static final int ACTION_VIEW_CONTENT = 113;
    public static final int ACTION_MORE_COMMENT = 114;
    public static final int ACTION_MORE_LIKE = 115;
    public static final int ACTION_VIEW_MOMENT = 116;
    public static final int ACTION_POST_DYNAMIC = 117;
    public static final int ACTION_CHANGE_COVER = 118;
    public static final int ACTION_SEND_FLOWER = 119;
    public static final int ACTION_OPEN_BROWSER = 120;
    public static final int ACTION_DYNAMIC_MENU = 121;
    public static final int ACTION_LINK_CONTENT = 122;
    public static final int ACTION_LINK_SOURCE = 123;

    /**
     * Event codes reuse the same numeric range as the action codes (101 to 105 match
     * ACTION_SUBJECT_TOPIC through ACTION_OPEN_TOPIC), so one switch cannot tell an action from an
     * event by value alone.
     */
    public static final int EVENT_COPY_CONTENT = 101;
    public static final int EVENT_DELETE_COMMENT = 102;
    public static final int EVENT_DELETE_DYNAMIC = 103;
    public static final int EVENT_ADD_COMMENT = 104;
    public static final int EVENT_GET_ASSETS = 105;
    public static final int EVENT_CONFIRM_FLOWER = 120;

    /**
     * Fixed string markers. The DATA_ values and the ID_ values are plain literals, compared by
     * content wherever they are checked.
     */
    public static final String DATA_MORE = "data_more";
    public static final String DATA_ENDING = "data_ending";
    public static final String DATA_FIRST = "data_first";
    public static final String DATA_FOOTER = "data_footer";
    public static final String ID_EMPTY = "id_empty";
    public static final String ID_FIRST = "id_first";
    public static final String ID_CAMERA = "id_camera";
    public static final String ID_HEADER = "id_header";

    /**
     * Row types for list adapters. AlbumListAdapter builds holders only for HEADER, CAMERA, ALBUM
     * and EMPTY and returns null for any other value.
     */
    public static final int VIEW_TYPE_HEADER = 1;
    public static final int VIEW_TYPE_CAMERA = 2;
    public static final int VIEW_TYPE_FIRST = 3;
    public static final int VIEW_TYPE_EMPTY = 4;
    public static final int VIEW_TYPE_LIKE = 5;
    public static final int VIEW_TYPE_COMMENT = 6;
    public static final int VIEW_TYPE_COMMENTS = 7;
    public static final int VIEW_TYPE_MORE = 8;
    public static final int VIEW_TYPE_FOOTER = 9;
    public static final int VIEW_TYPE_ENDING = 10;
    public static final int VIEW_TYPE_ALBUM = 10;
    public static final int VIEW_TYPE_DYNAMIC = 11;
    public static final int VIEW_TYPE_DYNAMIC_LINK = 12;
    public static final int VIEW_TYPE_DYNAMIC_ROOM = 13;
}
