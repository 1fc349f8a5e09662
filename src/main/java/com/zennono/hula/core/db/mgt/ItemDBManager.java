/*
 * Reads and writes rows of the items_info table as Item objects through one shared instance. Each
 * public method that touches the database opens it itself, runs one statement built with
 * Sql.Builder, and closes the cursor and database in a finally block, so callers need no setup
 * order. Writes run in a transaction with a reused prepared statement. Reads map cursor columns by
 * position onto Item setters, in the same twelve-column order used for insertion. Failures are
 * printed and swallowed, so callers see an empty list, zero or null rather than an exception.
 */
package com.zennono.hula.core.db.mgt;

import com.zennono.hula.core.db.Sql;
import com.zennono.hula.core.db.model.Item;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteStatement;

public class ItemDBManager extends DBManager {

    private ItemDBManager() {
    }

    /**
     * Returns the instance held by Holder, which is created the first time this runs because the
     * JVM initializes Holder only on first use.
     */
    public static synchronized ItemDBManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Writes the items in one transaction through a single prepared INSERT OR REPLACE. Under
     * SQLite's rules, an incoming row that collides with an existing unique key replaces that row
     * instead of failing.
     */
    public void insertList(List<Item> items) {
        // A null or empty list returns before the database is opened, so no empty transaction is
        // started.
        if (items == null || items.isEmpty()) {
            return;
        }

        try {

            openDatabase();
            beginTransaction();
            // The statement is compiled once and rebound for each item. Its twelve placeholders
            // follow the column order given to values(), and the bind indices 1 to 12 below must
            // match that order.
            SQLiteStatement statement = getStatement(Sql.Builder()
                    .insertOrReplace("items_info")
                    .values("iid", "type",
                            "subclass", "name",
                            "icon", "price",
                            "count", "promotion",
                            "condition", "description",
                            "extend", "sort")
                    .build());

            // With a null statement nothing is inserted and setSuccessful is not called, but
            // endTransaction and closeDatabase still run in the outer finally.
            if (statement != null) {

                try {
                    for (Item item : items) {
                        // All twelve indices are rebound on every pass, so no value from the
                        // previous item carries over into this row.
                        statement.bindLong(1, item.getIid());
                        statement.bindLong(2, item.getType());
                        statement.bindLong(3, item.getSubclass());
                        bindString(statement, 4, item.getName());
                        bindString(statement, 5, item.getIcon());
                        bindString(statement, 6, item.getPrice());
                        bindString(statement, 7, item.getCount());
                        bindString(statement, 8, item.getPromotion());
                        bindString(statement, 9, item.getCondition());
                        bindString(statement, 10, item.getDescription());
                        bindString(statement, 11, item.getExtend());
                        statement.bindLong(12, item.getSort());

                        statement.executeInsert();
                    }
                    // This is reached only after every item has executed. An exception from any
                    // insert skips it and falls through to the catch, and endTransaction still
                    // runs.
                    setSuccessful();
                } finally {
                    // Closes the compiled statement even when an insert throws, before the
                    // exception reaches the outer catch.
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
     * Returns every item matching both type and subclass, ordered by ascending sort. The two
     * arguments fill the whereEquals placeholders in order. An empty list comes back when nothing
     * matches or the query fails.
     */
    public List<Item> getList(int type, int subclass) {
        List<Item> items = new ArrayList<>();
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = query(
                    Sql.Builder()
                            .select("iid", "type",
                                    "subclass", "name",
                                    "icon", "price",
                                    "count", "promotion",
                                    "condition", "description",
                                    "extend", "sort")
                            .from("items_info")
                            .whereEquals("type", "subclass")
                            .orderByAsc("sort")
                            .build(), String.valueOf(type), String.valueOf(subclass));
            // A null cursor yields the empty list, and the finally block still closes the database
            // before the return completes.
            if (cursor == null) {
                return items;
            }
            Item item = null;
            while (cursor.moveToNext()) {
                item = new Item();
                // Column indices follow the select list: 0 to 2 and 11 are read as ints, 3 to 10
                // as strings.
                item.setIid(cursor.getInt(0));
                item.setType(cursor.getInt(1));
                item.setSubclass(cursor.getInt(2));
                item.setName(cursor.getString(3));
                item.setIcon(cursor.getString(4));
                item.setPrice(cursor.getString(5));
                item.setCount(cursor.getString(6));
                item.setPromotion(cursor.getString(7));
                item.setCondition(cursor.getString(8));
                item.setDescription(cursor.getString(9));
                item.setExtend(cursor.getString(10));
                item.setSort(cursor.getInt(11));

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
     * Pages through the same ordered result. The arguments follow the builder order, so count
     * fills limit() and start fills offset(). For example, start 20 and count 10 return the 21st
     * to 30th matches by sort.
     */
    public List<Item> getList(int type, int subclass, int start, int count) {
        List<Item> items = new ArrayList<>();
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = query(
                    Sql.Builder()
                            .select("iid", "type",
                                    "subclass", "name",
                                    "icon", "price",
                                    "count", "promotion",
                                    "condition", "description",
                                    "extend", "sort")
                            .from("items_info")
                            .whereEquals("type", "subclass")
                            .orderByAsc("sort")
                            .limit()
                            .offset()
                            .build(), String.valueOf(type), String.valueOf(subclass), String.valueOf(count), String.valueOf(start));
            if (cursor == null) {
                return items;
            }
            Item item = null;
            while (cursor.moveToNext()) {
                item = new Item();
                item.setIid(cursor.getInt(0));
                item.setType(cursor.getInt(1));
                item.setSubclass(cursor.getInt(2));
                item.setName(cursor.getString(3));
                item.setIcon(cursor.getString(4));
                item.setPrice(cursor.getString(5));
                item.setCount(cursor.getString(6));
                item.setPromotion(cursor.getString(7));
                item.setCondition(cursor.getString(8));
                item.setDescription(cursor.getString(9));
                item.setExtend(cursor.getString(10));
                item.setSort(cursor.getInt(11));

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
     * Reads the value in the first column of the first row. The count stays 0 when no row comes
     * back or the query throws, so 0 also stands for failure.
     */
    public int getCount(int type, int subclass) {
        int count = 0;
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = query(
                    Sql.Builder()
                            .count(0)
                            .from("items_info")
                            .whereEquals("type", "subclass")
                            .build(), String.valueOf(type), String.valueOf(subclass));

            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return count;
    }

    /**
     * No ordering is applied, so when several rows share type and subclass, the iid returned is
     * whichever row the cursor yields first. A result of 0 means no match or a failure.
     */
    public int getId(int type, int subclass) {
        int id = 0;
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = query(
                    Sql.Builder()
                            .select("iid")
                            .from("items_info")
                            .whereEquals("type", "subclass")
                            .build(), String.valueOf(type), String.valueOf(subclass));

            if (cursor != null && cursor.moveToFirst()) {
                id = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return id;
    }

    /**
     * Returns the matching item with the lowest sort value, because only the first row of the
     * ascending result is read. Returns null when nothing matches.
     */
    public Item getItem(int type, int subclass) {
        Cursor cursor = null;
        Item item = null;
        try {
            openDatabase();
            cursor = query(
                    Sql.Builder()
                            .select("iid", "type",
                                    "subclass", "name",
                                    "icon", "price",
                                    "count", "promotion",
                                    "condition", "description",
                                    "extend", "sort")
                            .from("items_info")
                            .whereEquals("type", "subclass")
                            .orderByAsc("sort")
                            .build(), String.valueOf(type), String.valueOf(subclass));
            if (cursor != null && cursor.moveToFirst()) {
                item = new Item();
                item.setIid(cursor.getInt(0));
                item.setType(cursor.getInt(1));
                item.setSubclass(cursor.getInt(2));
                item.setName(cursor.getString(3));
                item.setIcon(cursor.getString(4));
                item.setPrice(cursor.getString(5));
                item.setCount(cursor.getString(6));
                item.setPromotion(cursor.getString(7));
                item.setCondition(cursor.getString(8));
                item.setDescription(cursor.getString(9));
                item.setExtend(cursor.getString(10));
                item.setSort(cursor.getInt(11));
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
     * Looks up by iid alone, maps only the first row, and returns null when no row has that iid or
     * the query fails.
     */
    public Item getItem(int iid) {
        Cursor cursor = null;
        Item item = null;
        try {
            openDatabase();
            cursor = query(
                    Sql.Builder()
                            .select("iid", "type",
                                    "subclass", "name",
                                    "icon", "price",
                                    "count", "promotion",
                                    "condition", "description",
                                    "extend", "sort")
                            .from("items_info")
                            .whereEquals("iid")
                            .orderByAsc("sort")
                            .build(), String.valueOf(iid));
            if (cursor != null && cursor.moveToFirst()) {
                item = new Item();
                item.setIid(cursor.getInt(0));
                item.setType(cursor.getInt(1));
                item.setSubclass(cursor.getInt(2));
                item.setName(cursor.getString(3));
                item.setIcon(cursor.getString(4));
                item.setPrice(cursor.getString(5));
                item.setCount(cursor.getString(6));
                item.setPromotion(cursor.getString(7));
                item.setCondition(cursor.getString(8));
                item.setDescription(cursor.getString(9));
                item.setExtend(cursor.getString(10));
                item.setSort(cursor.getInt(11));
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
     * Issues a delete of all items_info rows inside a transaction. Errors are printed, and
     * endTransaction and closeDatabase run in every case.
     */
    @Override
    public void clearAll() {
        try {
            openDatabase();
            beginTransaction();
            delete(Sql.Builder().delete("items_info").build());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * Holds the shared instance so that it is built lazily and only once, through class
     * initialization, without explicit locking.
     */
    private static class Holder {
        private static final ItemDBManager INSTANCE = new ItemDBManager();
    }
}
