/*
 * Shared constants for the lobby screen. ID_ strings group rows, so LobbyAdapter can find or
 * remove blocks. TYPE_ values are view types that choose a view holder, and TITLE_ values are the
 * data carried by title rows. RANK_ values name the three ranking kinds, and ACTION_ codes tell
 * the listener which user action a holder reports.
 */
package com.zennono.hula.lobby.core;

public class Lobby {

    /**
     * A group id can be shared by several rows, such as "rank" for both its title and its list, so
     * lookups also pass a TYPE_ value.
     */
    public static final String ID_HEADER = "header";
    public static final String ID_BANNER = "banner";
    public static final String ID_RANK = "rank";
    public static final String ID_LIVE = "live";
    public static final String ID_GAME = "game";

    public static final int RANK_ROOM = 0; //房间排行
    public static final int RANK_SENT = 1; //消费排行
    public static final int RANK_GIFT = 2; //收礼排行

    public static final int TYPE_HEADER = 0; //user info header
    public static final int TYPE_BANNER = 1; //banner view
    public static final int TYPE_RANKING = 2; //ranking list
    /**
     * A title row carries one TITLE_ int as its data instead of a holder placeholder.
     */
    public static final int TYPE_TITLE = 3;
    public static final int TYPE_LIVE = 4;
    public static final int TYPE_GAME = 5;

    public static final int TITLE_VOICE_RANK = 1;
    public static final int TITLE_VOICE_LIVE = 2;
    public static final int TITLE_CLASSIC_GAME = 3;
    public static final int TITLE_SOCIAL_GAME = 4;

    public static final int ACTION_USER_HOME_PAGE = 1;
    public static final int ACTION_OPEN_STORE = 2;
    public static final int ACTION_OPEN_BROWSER = 3;
    public static final int ACTION_VOICE_ROOM_LIST = 4;
    public static final int ACTION_ENTER_GAME = 5;
    public static final int ACTION_ENTER_VOICE_ROOM = 6;
    public static final int ACTION_RANKING_LIST = 7;
}
