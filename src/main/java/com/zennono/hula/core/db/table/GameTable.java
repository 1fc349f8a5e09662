/*
 * Declares games_info, a game catalogue keyed by game_id. Each row holds name, icon, state, type,
 * details, params and extend. Upgrades from version 5 or earlier create it.
 */
package com.zennono.hula.core.db.table;

import net.sqlcipher.database.SQLiteDatabase;

public class GameTable implements DBTable {

    public static final String TABLE_NAME = "games_info";

    public static final String GAME_ID = "game_id";

    public static final String NAME = "name";

    public static final String ICON = "icon";

    public static final String STATE = "state";

    /**
     * The column is named game_type even though the constant is TYPE.
     */
    public static final String TYPE = "game_type";

    public static final String DETAILS = "details";

    public static final String PARAMS = "params";

    public static final String EXTEND = "extend";

    @Override
    public void onCreateTable(SQLiteDatabase db) {
        // game_id as INTEGER PRIMARY KEY is the rowid alias, so an insert without it is assigned
        // one. There is no user_id column, so rows are not split by user.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                GAME_ID + " INTEGER PRIMARY KEY, " +
                NAME + " VARCHAR(50), " +
                ICON + " VARCHAR(300), " +
                STATE + " INTEGER, " +
                TYPE + " INTEGER, " +
                DETAILS + " VARCHAR(1000), " +
                PARAMS + " VARCHAR(500), " +
                EXTEND + " VARCHAR(1000))");
    }

    @Override
    public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF NOT EXISTS leaves an existing table as it is.
        if (oldVersion <= 5){
            onCreateTable(db);
        }
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
