/*
 * Declares friend_info, which holds one row per friend f_uid of each user_id with an optional
 * remark. The table is created when upgrading from version 12 or earlier.
 */
package com.zennono.hula.core.db.table;

import net.sqlcipher.database.SQLiteDatabase;

public class FriendTable implements DBTable {

    public static final String TABLE_NAME = "friend_info";

    public static final String F_UID = "f_uid";

    public static final String F_REMARK = "f_remark";

    @Override
    public void onCreateTable(SQLiteDatabase db) {
        // f_uid must be positive, and the composite key makes adding the same friend twice for one
        // user a conflict.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                UID + " INTEGER, " +
                F_REMARK + " VARCHAR(100), " +
                F_UID + " INTEGER CHECK (" + F_UID + " > 0), " +
                "PRIMARY KEY (" + UID + "," + F_UID + "))");
    }

    @Override
    public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion <= 12) {
            onCreateTable(db);
        }
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
