/*
 * Defines the schema of a table of subject entries keyed by the string tid, with column-name
 * constants, and creates it on request or when upgrading from version 13 or below.
 */
package com.zennono.hula.core.db.table;

import net.sqlcipher.database.SQLiteDatabase;

public class SubjectTable implements DBTable {

    public static final String TABLE_NAME = "subject_info2";

    public static final String TID = "tid";
    public static final String TITLE = "title";
    public static final String CONTENT = "content";
    public static final String IMAGE = "image";
    public static final String DESC = "description";
    public static final String POSTS = "posts";
    public static final String TIME = "time";
    public static final String ICON = "icon";
    public static final String EXTEND = "extend";
    public static final String INDEX = "sort_key";
    public static final String STATE = "state";

    @Override
    public void onCreateTable(SQLiteDatabase db) {
        // Columns are created in a different order from the constants above, so code that reads by
        // position must follow this statement. time is declared as Long, which SQLite's affinity
        // rules map to NUMERIC.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                + " (" + TID + " VARCHAR(255) PRIMARY KEY, "
                + TITLE + " VARCHAR(255), "
                + CONTENT + " VARCHAR(255), "
                + IMAGE + " VARCHAR(100), "
                + DESC + " VARCHAR(255), "
                + EXTEND + " VARCHAR(500), "
                + ICON + " VARCHAR(100), "
                + INDEX + " INTEGER, "
                + POSTS + " INTEGER, "
                + TIME + " Long, "
                + STATE + " INTEGER"
                + ")");
    }

    @Override
    public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion <= 13) {
            onCreateTable(db);
        }
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
