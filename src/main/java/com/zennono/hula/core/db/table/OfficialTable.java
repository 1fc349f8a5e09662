/*
 * Defines the schema of a per-user table of entries keyed by oid, with column-name constants for
 * callers, and creates it on request or when upgrading from version 3 or below.
 */
package com.zennono.hula.core.db.table;

import net.sqlcipher.database.SQLiteDatabase;

public class OfficialTable implements DBTable {

    public static final String TABLE_NAME = "official_info";

    public static final String OID = "oid";
    public static final String ICON = "icon";
    public static final String NAME = "name";
    public static final String TITLE = "title";
    public static final String CONTENT = "content";
    public static final String PARAMS = "params";
    public static final String EXTEND = "extend";
    public static final String STATE = "state";

    @Override
    public void onCreateTable(SQLiteDatabase db) {
        // The composite key (user_id, oid) lets the same oid appear once for each user. user_id
        // has no constant here, so callers use its literal name, and state starts at 0 when no
        // value is given.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                + " (user_id INTEGER, "
                + OID + " VARCHAR(100) NOT NULL, "
                + ICON + " VARCHAR(100), "
                + NAME + " VARCHAR(50), "
                + TITLE + " VARCHAR(50), "
                + CONTENT + " VARCHAR(500), "
                + PARAMS + " VARCHAR(500), "
                + EXTEND + " VARCHAR(500), "
                + STATE + " INTEGER DEFAULT 0, "
                + "PRIMARY KEY (user_id," + OID + ")"
                + ")");
    }

    @Override
    public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion <= 3) {
            onCreateTable(db);
        }
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
