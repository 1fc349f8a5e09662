/*
 * Defines the schema of a table of tag entries keyed by an integer tid, with column-name
 * constants, and creates it on request or when upgrading from version 17 or below.
 */
package com.zennono.hula.core.db.table;

import net.sqlcipher.database.SQLiteDatabase;

public class TagTable implements DBTable {

    public static final String TABLE_NAME = "tag_info";

    public static final String TID = "tid";
    public static final String NAME = "t_name";
    public static final String ICON = "t_icon";
    public static final String PARAMS = "t_params";
    public static final String SORT = "t_sort";
    public static final String STATE = "t_state";

    @Override
    public void onCreateTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                + " (" + TID + " INTEGER PRIMARY KEY, "
                + NAME + " VARCHAR(255), "
                + ICON + " VARCHAR(255), "
                + PARAMS + " VARCHAR(255), "
                + SORT + " INTEGER, "
                + STATE + " INTEGER"
                + ")");
    }

    @Override
    public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Because creation uses IF NOT EXISTS, running this on an existing table adds no rows and
        // changes no columns.
        if (oldVersion <= 17) {
            onCreateTable(db);
        }
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
