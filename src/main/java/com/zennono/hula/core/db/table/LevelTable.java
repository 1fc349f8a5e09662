/*
 * Declares level_info, with one row per level lid holding l_exp, l_total, l_next and l_params. The
 * table is created when upgrading from version 17 or earlier.
 */
package com.zennono.hula.core.db.table;

import net.sqlcipher.database.SQLiteDatabase;

public class LevelTable implements DBTable {

    public static final String TABLE_NAME = "level_info";

    public static final String LID = "lid";

    public static final String EXP = "l_exp";

    public static final String TOTAL = "l_total";

    public static final String NEXT = "l_next";

    public static final String PARAMS = "l_params";

    @Override
    public void onCreateTable(SQLiteDatabase db) {
        // lid is the rowid alias. The three counts are integers and l_params is text. There is no
        // user_id column, so rows are not split by user.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                LID + " INTEGER PRIMARY KEY, " +
                EXP + " INTEGER, " +
                TOTAL + " INTEGER, " +
                NEXT + " INTEGER, " +
                PARAMS + " VARCHAR(255))");
    }

    @Override
    public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion <= 17){
            onCreateTable(db);
        }
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
