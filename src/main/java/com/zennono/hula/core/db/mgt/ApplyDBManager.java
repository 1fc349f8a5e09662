/*
 * Reads and writes rows of the apply_info table for one user id. Each row pairs that user with
 * another user's id (f_uid) and holds content, state, time and a read flag. Every method follows
 * the same shape: open the database, build SQL with Sql.Builder, bind parameters, then close the
 * cursor and the database in a finally block. Query parameters are passed as strings, while write
 * methods pass raw values and bracket the statement with beginTransaction and endTransaction.
 * Exceptions are caught and printed, so a failed read returns what was collected so far (an empty
 * list, null or 0) and a failed write returns silently.
 */
package com.zennono.hula.core.db.mgt;

import com.zennono.hula.core.db.Sql;
import com.zennono.hula.core.db.model.Apply;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;

public class ApplyDBManager extends DBManager {

    private ApplyDBManager() {
    }

    /**
     * INSTANCE is created when getInstance first touches Holder. JVM class initialization runs
     * that creation once, even with concurrent callers.
     */
    private static class Holder {
        private static final ApplyDBManager INSTANCE = new ApplyDBManager();
    }

    public static ApplyDBManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Returns the f_uid of every apply row for uid, in the order the query yields them. The list
     * is empty when there are no rows or the query fails.
     */
    public List<Integer> getList(int uid) {
        List<Integer> ids = new ArrayList<>();
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = query(Sql.Builder().select("f_uid").from("apply_info").whereEquals("user_id").build(),
                    String.valueOf(uid));
            if (cursor == null) return ids;
            while (cursor.moveToNext()) {
                int friendUid = cursor.getInt(0);
                ids.add(friendUid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return ids;
    }

    /**
     * Reads the same rows as getList but as full Apply objects, newest first by time. The read
     * column is an integer mapped to true when above zero, so 1 gives true and 0 gives false.
     */
    public List<Apply> getApplyList(int uid) {
        List<Apply> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = query(Sql.Builder().select("f_uid", "time", "content", "state", "read").from("apply_info")
                            .whereEquals("user_id").orderByDesc("time").build(),
                    String.valueOf(uid));
            if (cursor == null) return list;
            while (cursor.moveToNext()) {
                Apply apply = new Apply();
                apply.setFid(cursor.getInt(0));
                apply.setTime(cursor.getDouble(1));
                apply.setContent(cursor.getString(2));
                apply.setState(cursor.getInt(3));
                apply.setRead(cursor.getInt(4) > 0);
                list.add(apply);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return list;
    }

    /**
     * Sorts the user's rows by time descending in a subquery, then orders the outer result by
     * state ascending and keeps at most limit rows. The read column is not selected, so each Apply
     * here keeps its default read value.
     */
    public List<Apply> getApplyList(int uid, int limit) {
        List<Apply> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            openDatabase();
            String subQuery = Sql.Builder().selectAll().from("apply_info").whereEquals("user_id").orderByDesc("time").build();
            // The arguments fill placeholders in the order they appear in the built SQL: uid for
            // the subquery's user_id, then limit for LIMIT. For example, (7, 20) binds "7" and
            // then "20".
            cursor = query(Sql.Builder().select("f_uid", "time", "content", "state").fromChild(subQuery)
                            .orderByAsc("state").limit().build(),
                    String.valueOf(uid), String.valueOf(limit));
            if (cursor == null) return list;
            while (cursor.moveToNext()) {
                Apply apply = new Apply();
                apply.setFid(cursor.getInt(0));
                apply.setTime(cursor.getDouble(1));
                apply.setContent(cursor.getString(2));
                apply.setState(cursor.getInt(3));
                list.add(apply);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return list;
    }

    /**
     * Looks up content only among unread rows (read = 0) for the uid/fid pair. It returns null
     * when no such row exists or the query fails.
     */
    public String getContent(int uid, int fid) {
        String content = null;
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = query(Sql.Builder().select("content").from("apply_info").whereEquals("user_id", "f_uid", "read").build(),
                    String.valueOf(uid), String.valueOf(fid), "0");
            if (cursor == null) return content;
            // If several rows match, the loop leaves content holding the last one read.
            while (cursor.moveToNext()) {
                content = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return content;
    }

    /**
     * Collects the f_uid of the user's unread rows, matching read against the literal "0".
     */
    public List<Integer> getNewList(int uid) {
        List<Integer> ids = new ArrayList<>();
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = query(Sql.Builder().select("f_uid").from("apply_info").whereEquals("user_id", "read").build(),
                    String.valueOf(uid), "0");
            if (cursor == null) return ids;
            while (cursor.moveToNext()) {
                int fid = cursor.getInt(0);
                ids.add(fid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return ids;
    }

    /**
     * Counts rows that are unread and have state 1, using the cursor's row count rather than
     * COUNT(*). For example, rows (read 0, state 1), (read 0, state 2) and (read 1, state 1) give
     * 1.
     */
    public int getUnreadCount(int uid) {
        int count = 0;
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = query(Sql.Builder().select("f_uid").from("apply_info").whereEquals("user_id", "read", "state").build(),
                    String.valueOf(uid), "0", "1");
            if (cursor == null) return count;
            count = cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return count;
    }

    public void deleteItem(int uid, int fid) {
        try {
            openDatabase();
            beginTransaction();
            delete(Sql.Builder().delete("apply_info").whereEquals("user_id", "f_uid").build(),
                    uid, fid);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * The arguments must follow the values() column order: uid, fid, content, state, time. Read is
     * not in the column list, so this call never sets it.
     */
    public void insertOrUpdate(int uid, Apply apply) {
        try {
            openDatabase();
            beginTransaction();
            insert(Sql.Builder().insertOrReplace("apply_info").values("user_id", "f_uid", "content",
                    "state", "time").build(),
                    uid, apply.getFid(), apply.getContent(), apply.getState(), apply.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * Changes only the state of the uid/fid pair. State comes first in the arguments because SET
     * precedes WHERE in the built statement.
     */
    public void updateState(int uid, int fid, int state) {
        try {
            openDatabase();
            beginTransaction();
            update(Sql.Builder().update("apply_info").set("state").whereEquals("user_id", "f_uid").build(),
                    state, uid, fid);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * Marks every apply row of the user at once. It stores 1 for true and 0 for false, the same
     * encoding getApplyList reads back.
     */
    public void setRead(int uid, boolean isRead) {
        try {
            openDatabase();
            beginTransaction();
            update(Sql.Builder().update("apply_info").set("read").whereEquals("user_id").build(),
                    isRead ? 1 : 0, uid);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * Deletes rows whose user_id differs from uid, so only the given user's applies remain.
     */
    @Override
    public void clearCache(int uid) {
        try {
            openDatabase();
            beginTransaction();
            delete(Sql.Builder().delete("apply_info").whereNotEquals("user_id").build(), uid);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * Deletes every row belonging to the given user.
     */
    @Override
    public void clearAll(int uid) {
        try {
            openDatabase();
            beginTransaction();
            delete(Sql.Builder().delete("apply_info").whereEquals("user_id").build(),
                    uid);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * Empties the table for all users.
     */
    @Override
    public void clearAll() {
        try {
            openDatabase();
            beginTransaction();
            delete(Sql.Builder().delete("apply_info").build());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }
}
