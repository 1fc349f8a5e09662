/*
 * Integer view types that SearchListAdapter switches on to pick a row's layout and holder. The
 * values 1 to 13 are distinct and independent of the SearchAction click codes, even where the
 * names look alike.
 */
package com.zennono.hula.search.adapter;

public class SearchViewType {
    public static final int TITLE = 1;
    public static final int USER = 2;
    public static final int GROUP = 3;
    public static final int RECORD = 4;
    public static final int GAME = 5;
    public static final int MORE = 6;
    public static final int FOUND = 7;
    public static final int SEARCH = 8;
    public static final int DIVIDER = 9;
    public static final int RECORD_TITLE = 10;
    public static final int FOLLOWINGS = 11;
    public static final int FOLLOWERS = 12;
    public static final int LIVE_ROOM = 13;
}
