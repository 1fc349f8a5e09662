/*
 * Declares blacklist_info, which pairs an owning user_id with a user_key. It is created for
 * databases upgraded from version 8 or earlier.
 */
package com.zennono.hula.core.db.table;

import net.sqlcipher.database.SQLiteDatabase;

public class BlacklistTable implements DBTable {

    public static final String TABLE_NAME = "blacklist_info";

    public static final String USER_KEY = "user_key";

    @Override
    public void onCreateTable(SQLiteDatabase db) {
        // user_key must be positive, and the composite key allows one row per (user_id, user_key)
        // pair.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                UID + " INTEGER, " +
                USER_KEY + " INTEGER CHECK (" + USER_KEY + " > 0), " +
                "PRIMARY KEY (" + UID + "," + USER_KEY + "))");
    }

    @Override
    public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF NOT EXISTS leaves an existing table as it is.
        if (oldVersion <= 8) {
            onCreateTable(db);
        }
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
