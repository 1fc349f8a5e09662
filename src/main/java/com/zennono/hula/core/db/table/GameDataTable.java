/*
 * Keeps only the name of the retired game_data_info table so upgrades can drop it; onCreateTable
 * creates nothing.
 */
package com.zennono.hula.core.db.table;

import net.sqlcipher.database.SQLiteDatabase;

@Deprecated
public class GameDataTable implements DBTable {

    public static final String TABLE_NAME = "game_data_info";

    @Override
    public void onCreateTable(SQLiteDatabase db) {
    }

    @Override
    public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Applies to databases at version 17 or earlier. DROP TABLE without IF EXISTS throws if
        // the table is missing, and that is logged and ignored.
        if (oldVersion <= 17) {
            try {
                String sql = "DROP TABLE " + TABLE_NAME;
                db.execSQL(sql);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
