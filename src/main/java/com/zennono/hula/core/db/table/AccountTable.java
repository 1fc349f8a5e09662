/*
 * Defines the accounts_info table in a SQLCipher database. It exposes column-name constants for
 * callers to build queries with and a CREATE statement. Its upgrade step is empty, so an existing
 * table keeps its columns across version changes.
 */
package com.zennono.hula.core.db.table;

import net.sqlcipher.database.SQLiteDatabase;

public class AccountTable implements DBTable {

    public static final String TABLE_NAME = "accounts_info";

    public static final String SESSION_ID = "session_id";

    public static final String UNION_ID = "union_id";

    public static final String ACCOUNT = "account";

    public static final String LOGIN_CODE = "login_code";

    public static final String LOGIN_KEY = "login_key";

    public static final String LOGIN_TYPE = "login_type";

    public static final String LOGIN_STATE = "login_state";

    public static final String ADD_TIME = "add_time";

    @Override
    public void onCreateTable(SQLiteDatabase db) {
        // user_id is the integer primary key, so there is one row per user. account is UNIQUE, so
        // a second row with the same account fails unless the caller picks a conflict strategy. IF
        // NOT EXISTS makes a repeat call do nothing.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                UID + " INTEGER PRIMARY KEY, " +
                SESSION_ID + " VARCHAR(255), " +
                UNION_ID + " INTEGER, " +
                ACCOUNT + " VARCHAR(255) UNIQUE, " +
                LOGIN_CODE + " VARCHAR(10), " +
                LOGIN_KEY + " VARCHAR(255), " +
                LOGIN_TYPE + " INTEGER, " +
                LOGIN_STATE + " INTEGER, " +
                UPDATE_TIME + " LONG, " +
                ADD_TIME + " LONG)");
    }

    @Override
    public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
