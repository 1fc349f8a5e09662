/*
 * Reads and writes level_info rows, either as whole Level objects or as single int columns looked
 * up by lid, through a lazily created shared instance. It follows the same pattern as
 * ItemDBManager on DBManager: open the database, query or write, then close the cursor and
 * database in a finally block. Errors are printed and turned into null or 0 rather than thrown.
 */
package com.zennono.hula.core.db.mgt;

import com.zennono.hula.core.db.Sql;
import com.zennono.hula.core.db.model.Level;

import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteStatement;

public class LevelDBManager extends DBManager {

    LevelDBManager() {
    }

    public static synchronized LevelDBManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Returns the whole row for lid as a Level, or null when no row has that lid or the query
     * fails.
     */
    public Level getItem(int lid) {
        Cursor cursor = null;
        Level level = null;
        try {
            openDatabase();
            cursor = query(Sql.Builder().select("lid",
                    "l_exp",
                    "l_total",
                    "l_next",
                    "l_params")
                    .from("level_info")
                    .whereEquals("lid").build(), String.valueOf(lid));

            if (cursor != null && cursor.moveToFirst()) {
                // The counter walks the columns in select order. Adding or reordering a selected
                // column means moving the matching setter to the same position.
                int i = 0;
                level = new Level();

                level.setLid(cursor.getInt(i++));
                level.setExp(cursor.getInt(i++));
                level.setTotal(cursor.getInt(i++));
                level.setNext(cursor.getInt(i++));
                level.setParams(cursor.getString(i++));

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }

        return level;
    }

    /**
     * getNext, getExp and getTotal each read one column for lid and return 0 when the row is
     * missing or the query throws. A stored 0 therefore cannot be told apart from a missing row.
     */
    public int getNext(int lid) {
        Cursor cursor = null;
        int next = 0;
        try {
            openDatabase();
            cursor = query(Sql.Builder().select("l_next").from("level_info")
                    .whereEquals("lid").build(), String.valueOf(lid));

            if (cursor != null && cursor.moveToFirst()) {
                next = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }

        return next;
    }

    public int getExp(int lid) {
        Cursor cursor = null;
        int exp = 0;
        try {
            openDatabase();
            cursor = query(Sql.Builder().select("l_exp").from("level_info")
                    .whereEquals("lid").build(), String.valueOf(lid));

            if (cursor != null && cursor.moveToFirst()) {
                exp = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }

        return exp;
    }

    public int getTotal(int lid) {
        Cursor cursor = null;
        int total = 0;
        try {
            openDatabase();
            cursor = query(Sql.Builder().select("l_total").from("level_info")
                    .whereEquals("lid").build(), String.valueOf(lid));

            if (cursor != null && cursor.moveToFirst()) {
                total = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }

        return total;
    }

    /**
     * Writes the levels in one transaction through a reused INSERT OR REPLACE statement, whose
     * five bind indices follow the values() order. An empty list still opens the database and
     * reaches setSuccessful. A null list throws inside the try, where the exception is printed.
     */
    public void insetList(List<Level> levels) {
        try {
            openDatabase();
            beginTransaction();

            SQLiteStatement statement = getStatement(Sql.Builder().insertOrReplace("level_info")
                    .values("lid", "l_exp",
                            "l_total", "l_next",
                            "l_params")
                    .build());
            if (statement != null) {
                try {
                    for (Level level : levels) {
                        statement.bindLong(1, level.getLid());
                        statement.bindLong(2, level.getExp());
                        statement.bindLong(3, level.getTotal());
                        statement.bindLong(4, level.getNext());
                        bindString(statement, 5, level.getParams());
                        statement.executeInsert();
                    }
                    // This is reached only after every level has executed. Any failed insert skips
                    // it before endTransaction runs.
                    setSuccessful();
                } finally {
                    statement.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * Issues a delete of all level_info rows inside a transaction. Exceptions are printed, and the
     * database is closed in every case.
     */
    @Override
    public void clearAll() {
        try {
            openDatabase();
            beginTransaction();

            delete(Sql.Builder().delete("level_info").build());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * Creates the single instance lazily, when getInstance first touches this class.
     */
    private static class Holder {
        private static final LevelDBManager INSTANCE = new LevelDBManager();
    }
}
