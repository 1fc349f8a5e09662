/*
 * Declares banner_info, keyed only by aid. It has no user_id column, so its rows are not split per
 * user. The upgrade step is empty.
 */
package com.zennono.hula.core.db.table;

import net.sqlcipher.database.SQLiteDatabase;

public class BannerTable implements DBTable {

    public static final String TABLE_NAME = "banner_info";

    public static final String AID = "aid";

    public static final String ICON = "icon";

    public static final String NAME = "name";

    public static final String DETAILS = "details";

    public static final String SORT = "sort";

    public static final String STATE = "state";

    public static final String EXTEND = "extend";

    @Override
    public void onCreateTable(SQLiteDatabase db) {
        // aid as INTEGER PRIMARY KEY is SQLite's rowid alias, so an insert without it is assigned
        // one. SQLite does not enforce the VARCHAR lengths; those columns get TEXT affinity.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                AID + " INTEGER PRIMARY KEY, " +
                ICON + " VARCHAR(255), " +
                NAME + " VARCHAR(255), " +
                DETAILS + " VARCHAR(255), " +
                SORT + " INTEGER, " +
                STATE + " INTEGER, " +
                EXTEND + " VARCHAR(255))");
    }

    @Override
    public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
