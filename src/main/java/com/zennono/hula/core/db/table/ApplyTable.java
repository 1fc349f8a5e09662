/*
 * Declares apply_info. Each row is keyed by the owning user_id and an f_uid, and holds time,
 * content, state and a read flag. Upgrades change nothing.
 */
package com.zennono.hula.core.db.table;

import net.sqlcipher.database.SQLiteDatabase;

public class ApplyTable implements DBTable {

    public static final String TABLE_NAME = "apply_info";

    public static final String F_UID = "f_uid";

    public static final String TIME = "time";

    public static final String CONTENT = "content";

    public static final String STATE = "state";

    public static final String READ = "read";

    @Override
    public void onCreateTable(SQLiteDatabase db) {
        // The CHECK rejects an f_uid of zero or below. The composite key allows one row per
        // (user_id, f_uid) pair, so a repeat insert for the same pair conflicts. read is 0 when
        // not given.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                UID + " INTEGER, " +
                F_UID + " INTEGER CHECK (" + F_UID + " > 0), " +
                TIME + " DOUBLE, " +
                CONTENT + " VARCHAR(200), " +
                STATE + " INTEGER, " +
                READ + " INTEGER DEFAULT " + 0 + ", " +
                "PRIMARY KEY (" + UID + "," + F_UID + "))");
    }

    @Override
    public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
