/*
 * Defines the schema of a table of theme entries keyed by an integer tid, with column-name
 * constants, and creates it on request or when upgrading from version 17 or below.
 */
package com.zennono.hula.core.db.table;

import net.sqlcipher.database.SQLiteDatabase;

public class ThemeTable implements DBTable {

    public static final String TABLE_NAME = "theme_info";

    public static final String TID = "tid";
    public static final String NAME = "t_name";
    public static final String TYPE = "t_type";
    public static final String ICON = "t_icon";
    /**
     * Price is stored as text, not as a number, so sorting or comparing on it in SQL follows
     * string order: for example, '10' sorts before '9'.
     */
    public static final String PRICE = "t_price";
    public static final String TITLE = "t_title";
    public static final String DESC = "t_desc";
    public static final String PARAMS = "t_params";
    public static final String EXTEND = "t_extend";
    public static final String SORT = "t_sort";
    public static final String STATE = "t_state";

    @Override
    public void onCreateTable(SQLiteDatabase db) {
        // Columns are created in a different order from the constants above, so code that reads by
        // column index must follow this statement.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                + " (" + TID + " INTEGER PRIMARY KEY, "
                + TYPE + " INTEGER, "
                + NAME + " VARCHAR(255), "
                + ICON + " VARCHAR(255), "
                + PRICE + " VARCHAR(255), "
                + TITLE + " VARCHAR(255), "
                + DESC + " VARCHAR(255), "
                + EXTEND + " VARCHAR(255), "
                + SORT + " INTEGER, "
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
