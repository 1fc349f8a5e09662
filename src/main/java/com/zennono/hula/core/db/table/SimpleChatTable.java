/*
 * Defines the schema of a per-user table of chat entries keyed by cid, with column-name constants,
 * and creates it on request or when upgrading from version 15 or below.
 */
package com.zennono.hula.core.db.table;

import net.sqlcipher.database.SQLiteDatabase;

public class SimpleChatTable implements DBTable {

    public static final String TABLE_NAME = "simple_chat_info";

    public static final String CHAT_ID = "cid";
    public static final String CHAT_TYPE = "type";
    public static final String CHAT_ICON = "icon";
    public static final String CHAT_TITLE = "title";
    public static final String CHAT_CONTENT = "content";
    public static final String CHAT_EXTEND = "extend";

    @Override
    public void onCreateTable(SQLiteDatabase db) {
        // The composite key (user_id, cid) allows one row per chat for each user. SQLite does not
        // enforce the VARCHAR sizes and stores strings of any length.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                + " (user_id INTEGER, "
                + CHAT_ID + " VARCHAR(100) NOT NULL, "
                + CHAT_TYPE + " INTEGER, "
                + CHAT_ICON + " VARCHAR(100), "
                + CHAT_TITLE + " VARCHAR(100), "
                + CHAT_CONTENT + " VARCHAR(100), "
                + CHAT_EXTEND + " VARCHAR(1000), "
                + "PRIMARY KEY (user_id," + CHAT_ID + ")"
                + ")");
    }

    @Override
    public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion <= 15) {
            onCreateTable(db);
        }
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
