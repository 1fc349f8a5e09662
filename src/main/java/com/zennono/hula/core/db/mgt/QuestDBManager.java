/*
 * Keeps quest definitions in the quest_info table keyed by qid and reads them back either whole or
 * one column at a time, through one lazily created shared instance. Each call opens the database
 * and closes it in a finally block; insertList and clearAll also begin a transaction and end it in
 * that same finally. Failures are printed and swallowed, so readers return null or 0 instead of
 * throwing. The column list is written out identically in insertList and getItem, and the bind and
 * cursor indices depend on that order.
 */
package com.zennono.hula.core.db.mgt;

import com.zennono.hula.core.db.Sql;
import com.zennono.hula.core.db.model.Quest;

import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteStatement;

public class QuestDBManager extends DBManager {

    public static QuestDBManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The JVM initialises this class once, on the first getInstance call, so a single
     * QuestDBManager is created lazily without explicit locking.
     */
    private static class Holder {
        private static final QuestDBManager INSTANCE = new QuestDBManager();
    }

    private QuestDBManager() {

    }

    /**
     * Inserts all quests in one transaction through one reused statement. If any insert throws,
     * setSuccessful is skipped, and the exception is printed after the statement has been closed.
     */
    public void insertList(List<Quest> items) {
        try {
            openDatabase();
            beginTransaction();
            SQLiteStatement statement = getStatement(Sql.Builder()
                    .insertOrIgnore("quest_info")
                    .values("qid",
                            "type",
                            "subclass",
                            "game_id",
                            "name",
                            "icon",
                            "des",
                            "params",
                            "reward",
                            "extend",
                            "sort_index")
                    .build());
            if (statement != null) {
                try {
                    for (Quest item : items) {
                        // The eleven bind positions follow the values column order: qid at 1,
                        // game_id at 4, des at 7 taking getDesc, and sort_index at 11 taking
                        // getIndex.
                        statement.bindLong(1, item.getQid());
                        statement.bindLong(2, item.getType());
                        statement.bindLong(3, item.getSubclass());
                        statement.bindLong(4, item.getGameId());
                        bindString(statement, 5, item.getName());
                        bindString(statement, 6, item.getIcon());
                        bindString(statement, 7, item.getDesc());
                        bindString(statement, 8, item.getParams());
                        bindString(statement, 9, item.getReward());
                        bindString(statement, 10, item.getExtend());
                        statement.bindLong(11, item.getIndex());
                        statement.executeInsert();
                    }
                    // Marked only once the whole loop has finished, so a partial write is never
                    // flagged successful.
                    setSuccessful();
                } finally {
                    statement.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // endTransaction and closeDatabase run on every path, including when getStatement
            // returns null and nothing is bound.
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * Returns the full quest for qid, or null when no row matches, the cursor is null or the query
     * throws.
     */
    public Quest getItem(int qid) {
        Quest item = null;
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = query(Sql.Builder()
                    .select("qid",
                            "type",
                            "subclass",
                            "game_id",
                            "name",
                            "icon",
                            "des",
                            "params",
                            "reward",
                            "extend",
                            "sort_index")
                    .from("quest_info")
                    .whereEquals("qid")
                    .build(), String.valueOf(qid));
            if (cursor != null && cursor.moveToFirst()) {
                item = new Quest();
                // Indices 0 to 10 follow the select list, so index 6 is the des column stored
                // through setDesc and index 10 is sort_index stored through setIndex.
                item.setQid(cursor.getInt(0));
                item.setType(cursor.getInt(1));
                item.setSubclass(cursor.getInt(2));
                item.setGameId(cursor.getInt(3));
                item.setName(cursor.getString(4));
                item.setIcon(cursor.getString(5));
                item.setDesc(cursor.getString(6));
                item.setParams(cursor.getString(7));
                item.setReward(cursor.getString(8));
                item.setExtend(cursor.getString(9));
                item.setIndex(cursor.getInt(10));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return item;
    }

    /**
     * Returns 0 when the quest is unknown or the query fails, which cannot be told apart from a
     * stored game id of 0.
     */
    public int getGameId(int qid) {
        int gameId = 0;
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = query(Sql.Builder()
                    .select("game_id")
                    .from("quest_info")
                    .whereEquals("qid")
                    .build(), String.valueOf(qid));
            if (cursor != null && cursor.moveToFirst()) {
                gameId = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return gameId;
    }

    /**
     * Uses the same lookup as getGameId but reads sort_index, with 0 as the fallback.
     */
    public int getIndex(int qid) {
        int sortIndex = 0;
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = query(Sql.Builder()
                    .select("sort_index")
                    .from("quest_info")
                    .whereEquals("qid")
                    .build(), String.valueOf(qid));
            if (cursor != null && cursor.moveToFirst()) {
                sortIndex = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return sortIndex;
    }

    /**
     * Unlike the int getters this falls back to null, and a matched row whose reward is NULL also
     * gives null.
     */
    public String getReward(int qid) {
        String reward = null;
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = query(Sql.Builder()
                    .select("reward")
                    .from("quest_info")
                    .whereEquals("qid")
                    .build(), String.valueOf(qid));
            if (cursor != null && cursor.moveToFirst()) {
                reward = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return reward;
    }

    /**
     * Removes all quest rows, with no where clause, inside a transaction begun and ended around
     * the delete.
     */
    @Override
    public void clearAll() {
        try {
            openDatabase();
            beginTransaction();
            delete(Sql.Builder().delete("quest_info").build());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }
}
