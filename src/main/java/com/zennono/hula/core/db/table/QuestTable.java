/*
 * Defines the schema of a table of quest entries keyed by an integer qid, with column-name
 * constants, and creates it on request or when upgrading from version 7 or below.
 */
package com.zennono.hula.core.db.table;

import net.sqlcipher.database.SQLiteDatabase;

public class QuestTable implements DBTable {

    public static final String TABLE_NAME = "quest_info";

    public static final String QID = "qid";
    public static final String TYPE = "type";
    public static final String SUBCLASS = "subclass";
    public static final String GAME_ID = "game_id";
    public static final String NAME = "name";
    public static final String ICON = "icon";
    /**
     * The column is named des rather than desc; DESC is an SQL keyword, so a bare desc column
     * would need quoting in the statements built here.
     */
    public static final String DESC = "des";
    public static final String PARAMS = "params";
    public static final String REWARD = "reward";
    public static final String EXTEND = "extend";
    public static final String INDEX = "sort_index";

    @Override
    public void onCreateTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                + " (" + QID + " INTEGER PRIMARY KEY, "
                + TYPE + " INTEGER, "
                + SUBCLASS + " INTEGER, "
                + GAME_ID + " INTEGER, "
                + NAME + " VARCHAR(128), "
                + ICON + " VARCHAR(128), "
                + DESC + " VARCHAR(255), "
                + PARAMS + " VARCHAR(255), "
                + REWARD + " VARCHAR(128), "
                + EXTEND + " VARCHAR(255), "
                + INDEX + " INTEGER"
                + ")");
    }

    @Override
    public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Creation is skipped when the table exists, so an oldVersion of 7 adds the table only if
        // it is absent and leaves any existing rows untouched.
        if (oldVersion <= 7) {
            onCreateTable(db);
        }
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
