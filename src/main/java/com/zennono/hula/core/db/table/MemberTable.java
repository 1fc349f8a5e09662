/*
 * Declares member_info, which holds group membership rows with an alias and sort key. Rows are
 * keyed by user_id, group_id and member_id. Upgrades change nothing.
 */
package com.zennono.hula.core.db.table;

import net.sqlcipher.database.SQLiteDatabase;

public class MemberTable implements DBTable {

    public static final String TABLE_NAME = "member_info";

    public static final String MEMBER_ID = "member_id";

    public static final String GROUP_ID = "group_id";

    public static final String ALIAS = "alias";

    public static final String SORT_KEY = "sort_key";

    @Override
    public void onCreateTable(SQLiteDatabase db) {
        // member_id must be positive and group_id must not be null. The three-part key lets a
        // member appear once per group for each user, so one member in two groups makes two rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                UID + " INTEGER, " +
                MEMBER_ID + " INTEGER CHECK (" + MEMBER_ID + " > 0), " +
                GROUP_ID + " VARCHAR(50) NOT NULL, " +
                ALIAS + " VARCHAR(100), " +
                SORT_KEY + " INTEGER, " +
                "PRIMARY KEY (" + UID + "," + GROUP_ID + "," + MEMBER_ID + "))");
    }

    @Override
    public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
