/*
 * Declares chat_setting_info. It holds one row of per-chat settings for each (user_id, chat_id)
 * pair: notice, invitation check, alias, background, dnd, keep and member-name display. The
 * upgrade step is empty.
 */
package com.zennono.hula.core.db.table;

import net.sqlcipher.database.SQLiteDatabase;

public class ChatSettingTable implements DBTable {

    public static final String TABLE_NAME = "chat_setting_info";

    public static final String CHAT_ID = "chat_id";

    public static final String NOTICE = "notice";

    public static final String VERIFY_INVITATION = "verify_invitation";

    public static final String ALIAS = "alias";

    public static final String BACKGROUND = "background";

    public static final String DND = "dnd";

    public static final String KEEP = "keep";

    public static final String SHOW_MEMBER_NAME = "show_member_name";

    @Override
    public void onCreateTable(SQLiteDatabase db) {
        // The flag columns are INTEGER with no default, so they read as NULL until written. alias
        // is NVARCHAR, which SQLite treats like any other text column. The composite key makes a
        // second row for the same user and chat a conflict.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                UID + " INTEGER, " +
                CHAT_ID + " VARCHAR(50) , " +
                NOTICE + " VARCHAR(2000), " +
                VERIFY_INVITATION + " INTEGER, " +
                ALIAS + " NVARCHAR(100), " +
                BACKGROUND + " VARCHAR(100), " +

                DND + " INTEGER, " +
                KEEP + " INTEGER, " +
                SHOW_MEMBER_NAME + " INTEGER, " +

                "PRIMARY KEY (" + UID + "," + CHAT_ID + "))");
    }

    @Override
    public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
