/*
 * Stores pairs of a user id and a user_key in blacklist_info and answers whether a pair exists.
 * Each method opens the database, runs one statement built with Sql.Builder, and closes the cursor
 * and the database in finally. Writes are wrapped in beginTransaction and endTransaction, and
 * exceptions are printed rather than rethrown.
 */
package com.zennono.hula.core.db.mgt;

import com.zennono.hula.core.db.Sql;

import net.sqlcipher.Cursor;

public class BlacklistDBManager extends DBManager {

    private BlacklistDBManager() {
    }

    private static class Holder {
        private static final BlacklistDBManager INSTANCE = new BlacklistDBManager();
    }

    public static BlacklistDBManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Returns true when at least one row matches both uid and key. It returns false on no match, a
     * null cursor, or any exception.
     */
    public boolean exists(int uid, int key) {
        boolean ret = false;
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = query(Sql.Builder().select("user_key").from("blacklist_info")
                    .whereEquals("user_id", "user_key").build(), String.valueOf(uid), String.valueOf(key));
            if (cursor == null) return ret;
            if (cursor.getCount() > 0) {
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return ret;
    }

    /**
     * Arguments bind in the order of values(): uid to user_id, then key to user_key.
     */
    public void insertItem(int uid, int key) {
        try {
            openDatabase();
            beginTransaction();
            insert(Sql.Builder().insertOrIgnore("blacklist_info").values("user_id", "user_key").build(), uid, key);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * Removes only the row for this exact uid/key pair.
     */
    public void deleteItem(int uid, int key) {
        try {
            openDatabase();
            beginTransaction();
            delete(Sql.Builder().delete("blacklist_info").whereEquals("user_id", "user_key").build(),
                    uid, key);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * Ignores uid and delegates to clearAll(), which empties the table for every user, unlike
     * clearAll(int) below.
     */
    @Override
    public void clearCache(int uid) {
        clearAll();
    }

    /**
     * Removes only the given user's pairs.
     */
    @Override
    public void clearAll(int uid) {
        try {
            openDatabase();
            beginTransaction();
            delete(Sql.Builder().delete("blacklist_info").whereEquals("user_id").build(), uid);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    @Override
    public void clearAll() {
        try {
            openDatabase();
            beginTransaction();
            delete(Sql.Builder().delete("blacklist_info").build());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }
}
