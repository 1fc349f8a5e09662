/*
 * Keeps per-user key/value settings in sessions_info, addressed by the triple of user id, session
 * type and key. Values are stored as text, and getInt and getBooleanValue parse what getString
 * returns. Every database method opens and closes the database itself, and writes run between
 * beginTransaction and endTransaction in the same try/finally, with errors printed and swallowed.
 */
package com.zennono.hula.core.db.mgt;

import com.zennono.hula.core.db.Sql;
import com.zennono.hula.core.utils.StringUtils;

import net.sqlcipher.Cursor;

public class SessionDBManager extends DBManager {

    public static SessionDBManager getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final SessionDBManager INSTANCE = new SessionDBManager();
    }

    private SessionDBManager() {
    }

    /**
     * Writes the value through insertOrReplace and always stores an empty string in
     * session_extend; the five arguments follow the column order given to values.
     */
    public void insertOrUpdate(int userId, int type, String key, String value) {
        try {
            openDatabase();
            beginTransaction();
            insert(Sql.Builder()
                            .insertOrReplace("sessions_info")
                            .values("user_id",
                                    "session_type",
                                    "session_key",
                                    "session_value",
                                    "session_extend")
                            .build(),
                    userId, type, key, value, ""
            );
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * The three bound arguments match the three whereEquals columns in order. Returns null when no
     * row matches or the query fails.
     */
    public String getString(int userId, int type, String key) {
        String value = null;
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = query(Sql.Builder()
                    .select("session_value")
                    .from("sessions_info")
                    .whereEquals("user_id", "session_type", "session_key")
                    .build(), String.valueOf(userId), String.valueOf(type), key);
            if (cursor != null && cursor.moveToFirst()) {
                value = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return value;
    }

    /**
     * A missing or empty value gives 0, and "42" gives 42. A non-numeric value makes
     * Integer.parseInt throw NumberFormatException to the caller, since the parse runs outside
     * getString's try.
     */
    public int getInt(int userId, int type, String key) {
        String value = getString(userId, type, key);
        return StringUtils.isNullOrEmpty(value) ? 0 : Integer.parseInt(value);
    }

    /**
     * True only when the stored text equals "true" ignoring case, as Boolean.valueOf decides; "1",
     * "yes" or a missing value give false.
     */
    public boolean getBooleanValue(int userId, int type, String key) {
        String value = getString(userId, type, key);
        return !StringUtils.isNullOrEmpty(value) && Boolean.valueOf(value);
    }

    /**
     * Deletes only the row that matches all three key columns, with the arguments bound in the
     * same order as the where columns.
     */
    public void deleteSession(int userId, int type, String key) {
        try {
            openDatabase();
            beginTransaction();
            delete(Sql.Builder().delete("sessions_info")
                            .whereEquals("user_id",
                                    "session_type",
                                    "session_key")
                            .build(),
                    userId, type, key
            );
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * The single bound userId fills the whereNotEquals placeholder, so the given user's own rows
     * are the ones kept.
     */
    @Override
    public void clearCache(int userId) {
        try {
            openDatabase();
            beginTransaction();
            // drop the sessions of every other user
            delete(Sql.Builder().delete("sessions_info").whereNotEquals("user_id").build(), userId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * Ignores userId and empties the whole table, including every user's sessions.
     */
    @Override
    public void clearAll(int userId) {
        clearAll();
    }

    @Override
    public void clearAll() {
        try {
            openDatabase();
            beginTransaction();
            delete(Sql.Builder().delete("sessions_info").build());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }
}
