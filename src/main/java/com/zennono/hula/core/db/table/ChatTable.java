/*
 * Declares chat_info2, each user's chat list. Each row holds the latest message id, chat type,
 * unread count, sort key, top value and state. Upgrading a database below version 14 moves rows
 * from the older chat_info table into it and then drops chat_info.
 */
package com.zennono.hula.core.db.table;

import net.sqlcipher.database.SQLiteDatabase;

public class ChatTable implements DBTable {

    public static final String TABLE_NAME = "chat_info2";

    public static final String CHAT_ID = "cid";

    public static final String MESSAGE = "mid";

    public static final String CHAT_TYPE = "chat_type";

    public static final String NEW_COUNT = "new_count";

    public static final String SORT_KEY = "sort_key";

    public static final String TOP = "top";

    public static final String STATE = "state";

    @Override
    public void onCreateTable(SQLiteDatabase db) {
        // Keep this column order: the migration below inserts by position with no column list, so
        // it must match the SELECT there.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                UID + " INTEGER, " +
                CHAT_ID + " VARCHAR(100) NOT NULL, " +
                MESSAGE + " VARCHAR(100), " +
                CHAT_TYPE + " INTEGER, " +
                NEW_COUNT + " INTEGER, " +
                SORT_KEY + " LONG, " +
                TOP + " LONG, " +
                STATE + " INTEGER, " +
                "PRIMARY KEY (" + UID + "," + CHAT_ID + "))");
    }

    @Override
    public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs on every upgrade so the target exists before any copy; IF NOT EXISTS makes it do
        // nothing when the table is already there.
        onCreateTable(db);
        // For example, going from 13 to 15 copies the rows and drops chat_info, while 14 to 15
        // only makes sure the table exists. If the insert throws, for example on a key clash with
        // existing rows, the drop is skipped and the error is logged.
        if (oldVersion < 14){
            try {
                String sql = "INSERT INTO " + TABLE_NAME +
                        " SELECT " + UID + ", " + CHAT_ID + ", " + MESSAGE + ", " + CHAT_TYPE + ", " + NEW_COUNT + ", " + SORT_KEY + ", " + TOP + ", " + STATE + " FROM chat_info";
                db.execSQL(sql);
                db.execSQL("DROP TABLE chat_info");
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
