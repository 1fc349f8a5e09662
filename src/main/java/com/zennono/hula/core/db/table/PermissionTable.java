/*
 * Defines the schema of a table of permission entries keyed by an integer pid, with column-name
 * constants, and creates it on request or when upgrading from version 17 or below.
 */
package com.zennono.hula.core.db.table;

import net.sqlcipher.database.SQLiteDatabase;

public class PermissionTable implements DBTable {

    public static final String TABLE_NAME = "permission_info";

    public static final String PID = "pid";
    public static final String TYPE = "p_type";
    public static final String SUBCLASS = "p_subclass";
    public static final String NAME = "p_name";
    public static final String ICON = "p_icon";
    public static final String DESC = "p_desc";
    public static final String PARAMS = "p_params";
    public static final String STATE = "p_state";

    @Override
    public void onCreateTable(SQLiteDatabase db) {
        // pid is an INTEGER PRIMARY KEY, so in SQLite it aliases the rowid: inserting a row
        // without pid assigns the next id, and a non-integer value is rejected.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                + " (" + PID + " INTEGER PRIMARY KEY, "
                + TYPE + " INTEGER, "
                + SUBCLASS + " INTEGER, "
                + NAME + " VARCHAR(255), "
                + ICON + " VARCHAR(255), "
                + DESC + " VARCHAR(255), "
                + PARAMS + " VARCHAR(255), "
                + STATE + " INTEGER"
                + ")");
    }

    @Override
    public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion <= 17) {
            onCreateTable(db);
        }
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
