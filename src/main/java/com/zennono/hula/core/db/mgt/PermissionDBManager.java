/*
 * Stores and reads rows of the permission_info table, one Permission per pid, through a single
 * shared instance. Every method opens the database on entry and closes it in a finally block, and
 * the writers also begin a transaction and end it in that same finally. Errors are printed and
 * swallowed, so each reader falls back to a default (null, 0, "" or an empty list) rather than
 * throwing. The column order in each builder call fixes the bind and cursor indices used below, so
 * the two must be changed together.
 */
package com.zennono.hula.core.db.mgt;

import com.zennono.hula.core.db.Sql;
import com.zennono.hula.core.db.model.Permission;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteStatement;

public class PermissionDBManager extends DBManager {

    public synchronized static PermissionDBManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The JVM initialises this nested class on the first getInstance call, which creates INSTANCE
     * lazily and exactly once without explicit locking.
     */
    private static class Holder {
        private static final PermissionDBManager INSTANCE = new PermissionDBManager();
    }

    /**
     * Private so the only instance is the one Holder creates.
     */
    private PermissionDBManager() {
    }

    /**
     * Writes all items in one transaction, reusing a single prepared statement for each row. An
     * empty list still runs the transaction and reaches setSuccessful. A null list throws in the
     * loop; the outer catch prints that exception.
     */
    public void insertList(List<Permission> items) {
        try {
            openDatabase();
            beginTransaction();
            SQLiteStatement statement = getStatement(Sql.Builder()
                    .insertOrReplace("permission_info")
                    .values("pid",
                            "p_type",
                            "p_subclass",
                            "p_name",
                            "p_icon",
                            "p_desc",
                            "p_params",
                            "p_state")
                    .build());
            if (statement != null) {
                try {
                    for (Permission item : items) {
                        // Bind positions 1 to 8 follow the order of the columns passed to values,
                        // so pid goes to 1 and state to 8; adding or reordering a column means
                        // renumbering every bind after it.
                        statement.bindLong(1, item.getPid());
                        statement.bindLong(2, item.getType());
                        statement.bindLong(3, item.getSubclass());
                        bindString(statement, 4, item.getName());
                        bindString(statement, 5, item.getIcon());
                        bindString(statement, 6, item.getDesc());
                        bindString(statement, 7, item.getParams());
                        statement.bindLong(8, item.getState());
                        statement.executeInsert();
                    }
                    // Reached only after every row has executed, so an exception on any row skips
                    // this mark before endTransaction runs in the outer finally.
                    setSuccessful();
                } finally {
                    // Closed in its own finally so the statement is released even when a row
                    // fails, before the outer catch sees the exception.
                    statement.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs whether or not a statement was obtained; when getStatement returns null nothing
            // is inserted and setSuccessful is never reached.
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * Looks up one permission by pid, passing the id as a string bind argument for the single
     * whereEquals placeholder. Returns null when no row matches or the query fails.
     */
    public Permission getItem(int pid) {
        Permission item = null;
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = query(Sql.Builder()
                    .select("pid",
                            "p_type",
                            "p_subclass",
                            "p_name",
                            "p_icon",
                            "p_desc",
                            "p_params",
                            "p_state")
                    .from("permission_info")
                    .whereEquals("pid")
                    .build(), String.valueOf(pid));
            // Only the first row is read; a null cursor or an empty result leaves item null.
            if (cursor != null && cursor.moveToFirst()) {
                item = new Permission();
                // Cursor indices 0 to 7 mirror the select column order, so index 3 is p_name and
                // index 7 is p_state.
                item.setPid(cursor.getInt(0));
                item.setType(cursor.getInt(1));
                item.setSubclass(cursor.getInt(2));
                item.setName(cursor.getString(3));
                item.setIcon(cursor.getString(4));
                item.setDesc(cursor.getString(5));
                item.setParams(cursor.getString(6));
                item.setState(cursor.getInt(7));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed before the database, and both run even if reading a column
            // throws.
            closeCursor(cursor);
            closeDatabase();
        }
        return item;
    }

    /**
     * Returns 0 both when no row has this pid and when the query fails, so callers cannot tell
     * those cases apart from a stored type of 0.
     */
    public int getType(int pid) {
        int type = 0;
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = query(Sql.Builder()
                    .select("p_type")
                    .from("permission_info")
                    .whereEquals("pid")
                    .build(), String.valueOf(pid));
            if (cursor != null && cursor.moveToFirst()) {
                type = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return type;
    }

    /**
     * Defaults to an empty string when no row matches, while a matched row whose p_name is NULL
     * yields null from getString.
     */
    public String getName(int pid) {
        String name = "";
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = query(Sql.Builder()
                    .select("p_name")
                    .from("permission_info")
                    .whereEquals("pid")
                    .build(), String.valueOf(pid));
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return name;
    }

    /**
     * Returns 0 when no permission has this type or the query fails. The bound arguments fill the
     * where placeholder first and the limit placeholder second, so for type 5 they are "5" then
     * "1".
     */
    public int getIdByType(int type) {
        int pid = 0;
        Cursor cursor = null;
        try {
            openDatabase();
            // first permission of the type, lowest subclass
            cursor = query(Sql.Builder()
                    .select("pid")
                    .from("permission_info")
                    .whereEquals("p_type")
                    .orderByAsc("p_subclass")
                    .limit()
                    .build(), String.valueOf(type), "1");
            if (cursor != null && cursor.moveToFirst()) {
                pid = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return pid;
    }

    /**
     * Returns every permission of the given type in cursor order, with no ORDER BY. The list is
     * never null and is empty when nothing matches; if reading fails midway, the rows read before
     * the failure stay in it.
     */
    public List<Permission> getItemsByType(int type) {
        List<Permission> items = new ArrayList<>();
        Permission item;
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = query(Sql.Builder()
                    .select("pid",
                            "p_type",
                            "p_subclass",
                            "p_name",
                            "p_icon",
                            "p_desc",
                            "p_params",
                            "p_state")
                    .from("permission_info")
                    .whereEquals("p_type")
                    .build(), String.valueOf(type));
            // Returning here still runs the finally block, so the database is closed on this path
            // too.
            if (cursor == null) return items;
            // moveToNext starts from before the first row, so the loop visits each row once,
            // beginning with the first.
            while (cursor.moveToNext()) {
                item = new Permission();
                item.setPid(cursor.getInt(0));
                item.setType(cursor.getInt(1));
                item.setSubclass(cursor.getInt(2));
                item.setName(cursor.getString(3));
                item.setIcon(cursor.getString(4));
                item.setDesc(cursor.getString(5));
                item.setParams(cursor.getString(6));
                item.setState(cursor.getInt(7));
                items.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return items;
    }

    /**
     * Deletes every row of permission_info with no where clause, inside a transaction that is
     * ended in the finally.
     */
    @Override
    public void clearAll() {
        try {
            openDatabase();
            beginTransaction();
            delete(Sql.Builder().delete("permission_info").build());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }
}
