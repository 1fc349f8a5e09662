/*
 * Contract that every table class follows to create, upgrade and name its table, plus shared
 * column names.
 */
package com.zennono.hula.core.db.table;

import net.sqlcipher.database.SQLiteDatabase;

public interface DBTable {

    String UID = "user_id";

    String UPDATE_TIME = "update_time";

    void onCreateTable(SQLiteDatabase db);

    void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion);

    String getTableName();
}
