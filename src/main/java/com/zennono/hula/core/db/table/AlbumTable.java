/*
 * Keeps only the name of a retired album_info table so upgrades can remove it; onCreateTable
 * creates nothing.
 */
package com.zennono.hula.core.db.table;

import net.sqlcipher.database.SQLiteDatabase;

@Deprecated
public class AlbumTable implements DBTable {

    public static final String TABLE_NAME = "album_info";

    @Override
    public void onCreateTable(SQLiteDatabase db) {
    }

    @Override
    public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Databases at version 17 or earlier lose the table. Plain DROP TABLE throws when the
        // table is absent, and the catch logs that and carries on.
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
