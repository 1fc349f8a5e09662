/*
 * Removes two older user tables when upgrading from version 17 or below and creates nothing; the
 * class is marked deprecated.
 */
package com.zennono.hula.core.db.table;

import net.sqlcipher.database.SQLiteDatabase;

@Deprecated
public class UserTable implements DBTable {

    private static final String A_TABLE_NAME = "a_user_info";
    private static final String B_TABLE_NAME = "b_user_info";

    @Override
    public void onCreateTable(SQLiteDatabase db) {

    }

    @Override
    public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(oldVersion <= 17) {
            deleteTable(db);
        }
    }

    /**
     * Both drops share one try, so a failure on the first skips the second. The exception is only
     * printed, which lets the upgrade carry on.
     */
    private void deleteTable(SQLiteDatabase db) {
        try {
            db.execSQL("DROP TABLE " + A_TABLE_NAME);
            db.execSQL("DROP TABLE " + B_TABLE_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getTableName() {
        return B_TABLE_NAME;
    }
}
