/*
 * Schema version numbers for the database, one constant per schema change, rising by one from 1 to
 * 17; DBHelper passes the newest to its open helper.
 */
package com.zennono.hula.core.db;

public class DBVersion {
    public final static int FIRST = 1;
    public final static int UPDATE_CONTACTS = 2;
    public final static int OFFICIAL_SESSION = 3;
    public final static int TOPIC_SUBJECT = 4;
    public final static int GAMES_TYPE = 5;
    public final static int USER_HITS = 6;
    public final static int QUEST_METADATA = 7;
    public final static int USER_BLACK_LIST = 8;
    public final static int USER_COVER = 9;
    public final static int LOCAL_CACHE = 10;
    public final static int DYNAMIC_ITEMS = 11;  //item表
    public final static int USER_REMARK = 12;
    public final static int UPDATE_SUBJECT = 13; //话题表升级
    public final static int UPDATE_CHAT = 14;    //会话表升级
    public final static int SIMPLE_CHAT = 15;    //新增简单聊天消息表
    public final static int NEW_USER_TABLE = 16; //新的用户表
    /**
     * The current schema version. A later change needs a higher constant, and DBHelper's
     * constructor must pass it.
     */
    public final static int LIVE_VOICE_ROOM = 17; //语音房
}
