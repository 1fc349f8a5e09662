/*
 * Declares contacts_info, which stores phone contacts per user_id. Each row has a name, phone,
 * sync, friend and register flags, a linked f_uid, extend and time.
 */
package com.zennono.hula.core.db.table;

import net.sqlcipher.database.SQLiteDatabase;

public class ContactTable implements DBTable {

    public static final String TABLE_NAME = "contacts_info";

    public static final String NAME = "name";

    public static final String PHONE = "phone";

    public static final String IS_SYNC = "is_sync";

    public static final String IS_FRIEND = "is_friend";

    public static final String IS_REGISTER = "is_register";

    public static final String EXTEND = "extend";

    public static final String TIME = "time";

    public static final String F_UID = "f_uid";

    @Override
    public void onCreateTable(SQLiteDatabase db) {
        // No primary key is declared, so the same phone can appear in several rows. user_id must
        // be positive and phone must not be null. The three flags default to 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                UID + " INTEGER CHECK (" + UID + " > 0), " +
                F_UID + " INTEGER, " +
                NAME + " NVARCHAR(50), " +
                PHONE + " VARCHAR(20) NOT NULL, " +
                IS_SYNC + " INTEGER DEFAULT " + 0 + ", " +
                IS_FRIEND + " INTEGER DEFAULT " + 0 + ", " +
                IS_REGISTER + " INTEGER DEFAULT " + 0 + ", " +
                EXTEND + " VARCHAR(100), " +
                TIME + " LONG)");
    }

    @Override
    public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only an old version of exactly 1 creates the table here: upgrading from 1 to 5 runs it,
        // but upgrading from 2 to 5 does not.
        if (oldVersion == 1) {
            onCreateTable(db);
        }
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
