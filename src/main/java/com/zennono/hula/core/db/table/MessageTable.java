/*
 * Declares message_info, each user's chat message store. Each row ties a mo_id to a chat_id and
 * holds sender and receiver kinds and ids, content type and body, url, extend, time, send state,
 * special type, style, animation and a read flag. The upgrade step is empty, so existing tables
 * keep their columns.
 */
package com.zennono.hula.core.db.table;

import net.sqlcipher.database.SQLiteDatabase;

public class MessageTable implements DBTable {

    public static final String TABLE_NAME = "message_info";

    public static final String MO_ID = "mo_id";

    public static final String FROM_TYPE = "from_type";

    public static final String FROM = "from_user";

    public static final String TO_TYPE = "to_type";

    public static final String TO = "to_user";

    public static final String CHAT_ID = "chat_id";

    public static final String CONTENT_TYPE = "content_type";

    public static final String CONTENT = "content";

    public static final String TIME = "time";

    public static final String READ = "read";

    public static final String URL = "url";

    public static final String EXTEND = "extend";

    //发送消息状态
    public static final String STATE = "state";

    //发送消息特殊类型
    public static final String MSG_TYPE = "msg_type";

    //发送消息特效
    public static final String STYLE = "style";

    /**
     * Stored in the column named animation.
     */
    public static final String ANIM = "animation";

    @Override
    public void onCreateTable(SQLiteDatabase db) {
        // mo_id and chat_id are NOT NULL. Because the key is user_id plus mo_id, a mo_id is unique
        // per user across all chats, not per chat. to_user is text while from_user is integer, so
        // a recipient id may be non-numeric. read defaults to 0, while state and msg_type have no
        // default and read as NULL until set.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                UID + " INTEGER, " +
                CHAT_ID + " VARCHAR(50) NOT NULL, " +
                MO_ID + " VARCHAR(50) NOT NULL, " +
                FROM_TYPE + " INTEGER, " +
                FROM + " INTEGER, " +
                TO_TYPE + " INTEGER, " +
                TO + " VARCHAR(50), " +
                CONTENT_TYPE + " INTEGER, " +
                CONTENT + " VARCHAR(2550), " +
                URL + " VARCHAR(500), " +
                EXTEND + " VARCHAR(500), " +
                TIME + " LONG, " +
                MSG_TYPE + " INTEGER, " +
                STYLE + " VARCHAR(50), " +
                ANIM + " VARCHAR(50), " +
                READ + " INTEGER DEFAULT " + 0 + ", " +
                STATE + " INTEGER, " +
                "PRIMARY KEY (" + UID + "," + MO_ID + "))");
    }

    @Override
    public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
