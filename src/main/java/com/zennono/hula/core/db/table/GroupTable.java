/*
 * Declares group_info, with one row per group gid for each user_id. Each row holds icon, name,
 * creator, member count and state. Upgrades change nothing.
 */
package com.zennono.hula.core.db.table;

import net.sqlcipher.database.SQLiteDatabase;

public class GroupTable implements DBTable {

    public static final String TABLE_NAME = "group_info";

    public static final String GID = "gid";

    public static final String GROUP_ICON = "group_icon";

    public static final String GROUP_NAME = "group_name";

    public static final String CREATOR = "creator";

    public static final String MEMBER_COUNT = "member_count";

    public static final String STATE = "state";

    @Override
    public void onCreateTable(SQLiteDatabase db) {
        // gid is text and NOT NULL, and state defaults to 0. The composite key stores a gid once
        // per user, so two users of one database each get their own row for the same group.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                UID + " INTEGER, " +
                GID + " VARCHAR(50) NOT NULL, " +
                GROUP_ICON + " VARCHAR(100), " +
                GROUP_NAME + " VARCHAR(100), " +
                CREATOR + " INTEGER, " +
                MEMBER_COUNT + " INTEGER, " +
                STATE + " INTEGER DEFAULT " + 0 + ", " +
                "PRIMARY KEY (" + UID + "," + GID + "))");
    }

    @Override
    public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
