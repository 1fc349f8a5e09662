/*
 * Defines the schema of a table of VIP levels keyed by an integer vid, with column-name constants,
 * and creates it on request or when upgrading from version 17 or below.
 */
package com.zennono.hula.core.db.table;

import net.sqlcipher.database.SQLiteDatabase;

public class VipTable implements DBTable {

    public static final String TABLE_NAME = "vip_info";

    public static final String VID = "vid";
    public static final String NAME = "v_name";
    public static final String LEVEL = "v_level";
    public static final String PERMISSION = "v_permission";
    /**
     * Price is kept as text while duration is an integer, so numeric work on price must convert it
     * after reading.
     */
    public static final String PRICE = "v_price";
    public static final String DURATION = "v_duration";
    public static final String ICON = "v_icon";
    public static final String DESC = "v_desc";
    public static final String PARAMS = "v_params";
    public static final String STATE = "v_state";

    @Override
    public void onCreateTable(SQLiteDatabase db) {
        // The table is created only when absent, so later changes to this column list do not reach
        // databases that already have it.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                + " (" + VID + " INTEGER PRIMARY KEY, "
                + NAME + " VARCHAR(255), "
                + LEVEL + " INTEGER, "
                + PERMISSION + " VARCHAR(255), "
                + PRICE + " VARCHAR(255), "
                + DURATION + " INTEGER, "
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
