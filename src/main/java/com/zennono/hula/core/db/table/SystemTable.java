/*
 * Defines the schema of a key/value table with integer keys and creates it on request; upgrades
 * leave it as it is.
 */
package com.zennono.hula.core.db.table;

import net.sqlcipher.database.SQLiteDatabase;

public class SystemTable implements DBTable {

    public static final String TABLE_NAME = "system_info";

    public static final String KEY = "k_key";
    public static final String VALUE = "v_value";
    public static final String EXTEND = "extend";

    @Override
    public void onCreateTable(SQLiteDatabase db) {
        // k_key is an INTEGER PRIMARY KEY, which aliases the rowid, and v_value cannot be null, so
        // an insert without a value fails.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                + " (" + KEY + " INTEGER PRIMARY KEY, "
                + VALUE + " VARCHAR(200) NOT NULL, "
                + EXTEND + " VARCHAR(200)"
                + ")");
    }

    @Override
    public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
