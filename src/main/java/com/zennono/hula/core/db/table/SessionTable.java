/*
 * Defines the schema of a per-user key/value table tagged with an integer type, and creates it on
 * request or when upgrading from a version below 3.
 */
package com.zennono.hula.core.db.table;

import net.sqlcipher.database.SQLiteDatabase;

public class SessionTable implements DBTable {

    public static final String TABLE_NAME = "sessions_info";

    public static final String TYPE = "session_type";
    public static final String KEY = "session_key";
    public static final String VALUE = "session_value";
    public static final String EXTEND = "session_extend";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void onCreateTable(SQLiteDatabase db) {
        // No primary key or unique constraint is declared, so several rows may share the same
        // user_id, type and key.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                + " (user_id INTEGER, "
                + TYPE + " INTEGER, "
                + KEY + " VARCHAR(50), "
                + VALUE + " VARCHAR(50), "
                + EXTEND + " VARCHAR(200)"
                + ")");
    }

    @Override
    public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(oldVersion < 3) {
            onCreateTable(db);
        }
    }

}
