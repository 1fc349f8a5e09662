/*
 * Base for the table managers: it holds one encrypted database handle obtained from DBHelper and
 * gives subclasses small helpers for transactions, statements, queries and binding. A subclass
 * calls openDatabase first; every helper that touches the handle is skipped, or returns null,
 * while it is still null. insert, delete and update mark the current transaction successful
 * themselves, so they are meant to run between beginTransaction and endTransaction.
 */
package com.zennono.hula.core.db.mgt;

import com.zennono.hula.core.db.DBHelper;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

public class DBManager {

    private final DBHelper mDBHelper;
    /**
     * Replaced on each openDatabase call and shared by all helper calls on the same manager
     * instance.
     */
    private SQLiteDatabase mDatabase;

    DBManager() {
        //初始化
        mDBHelper = DBHelper.getInstance();
    }

    /**
     * Asks the helper for a writable database opened with the given passphrase and stores the
     * handle for the other helpers.
     */
    synchronized void openDatabase() {
        mDatabase = mDBHelper.getWritableDatabase("DATABASE_PASSWORD_PLACEHOLDER");
    }

    /**
     * The body is empty, so calls to it do not change or release the stored handle.
     */
    synchronized void closeDatabase() {
    }

    /**
     * Empty defaults; subclasses override these three to clear their own tables.
     */
    public void clearAll() {}

    public void clearAll(int uid) {}

    public void clearCache(int uid) {}

    public void beginTransaction() {
        try {
            if (mDatabase != null) {
                mDatabase.beginTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void endTransaction() {
        try {
            if (mDatabase != null) {
                mDatabase.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    SQLiteStatement getStatement(String sql) {
        if (mDatabase != null) {
            return mDatabase.compileStatement(sql);
        }
        return null;
    }

    void setSuccessful() {
        if (mDatabase != null) {
            mDatabase.setTransactionSuccessful();
        }
    }

    /**
     * Marking the transaction successful right after execSQL means a later endTransaction commits
     * this statement.
     */
    void insert(String sql, Object... args) {
        if (mDatabase != null) {
            mDatabase.execSQL(sql, args);
            mDatabase.setTransactionSuccessful();
        }
    }

    void delete(String sql, Object... args) {
        if (mDatabase != null) {
            mDatabase.execSQL(sql, args);
            mDatabase.setTransactionSuccessful();
        }
    }

    void update(String sql, Object... args) {
        if (mDatabase != null) {
            mDatabase.execSQL(sql, args);
            mDatabase.setTransactionSuccessful();
        }
    }

    Cursor query(String sql) {
        if (mDatabase != null) {
            return mDatabase.rawQuery(sql, null);
        }
        return null;
    }

    /**
     * selectionArgs fill the ? placeholders in order, all as strings.
     */
    Cursor query(String sql, String... selectionArgs) {
        if (mDatabase != null) {
            return mDatabase.rawQuery(sql, selectionArgs);
        }
        return null;
    }

    /**
     * A null value is stored as an empty string, so readers get "" instead of null.
     */
    void bindString(SQLiteStatement stmt, int index, String value) {
        if (value == null) {
            value = "";
        }
        stmt.bindString(index, value);
    }

    /**
     * Stores true as 1 and false as 0, which the readers turn back into booleans by testing for a
     * value greater than zero.
     */
    void bindBoolean(SQLiteStatement stmt, int index, boolean value) {
        stmt.bindLong(index, value ? 1 : 0);
    }

    /**
     * These helpers find the column by name, so they do not depend on the order of the select
     * list.
     */
    String getString(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndex(columnName);
        return cursor.getString(index);
    }

    int getInt(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndex(columnName);
        return cursor.getInt(index);
    }

    long getLong(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndex(columnName);
        return cursor.getLong(index);
    }

    double getDouble(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndex(columnName);
        return cursor.getDouble(index);
    }

    void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }
}
