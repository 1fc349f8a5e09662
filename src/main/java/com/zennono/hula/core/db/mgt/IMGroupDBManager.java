/*
 * Stores and reads chat-group rows in the group_info table of a SQLCipher database, with each row
 * looked up by the pair user_id and gid so that group data is kept per user. Every public method
 * runs the same self-contained cycle. It opens the database, builds SQL through the Sql builder,
 * runs it with positional arguments, and then closes the cursor and the database in finally, so
 * callers need no open or close order of their own. Write methods also wrap their statement in
 * beginTransaction and endTransaction. Exceptions are printed and swallowed, so callers get a
 * default value instead: false, an empty list, null or 0.
 */
package com.zennono.hula.core.db.mgt;

import com.zennono.hula.core.db.Sql;
import com.zennono.hula.core.db.model.ChatGroup;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;

/**
 * A single shared instance is reached through getInstance; the private constructor stops other
 * code from creating more.
 */
public class IMGroupDBManager extends DBManager {

    private IMGroupDBManager() {
    }

    /**
     * Holder is initialised by the JVM on the first call here, so the instance is created lazily
     * and only once, with no explicit locking.
     */
    public static IMGroupDBManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Returns true when at least one row matches the user and group. A failed query also returns
     * false, so false does not tell "absent" apart from "error".
     */
    public boolean exists(int uid, String gid) {
        Cursor cursor = null;
        boolean exist = false;
        try {
            openDatabase();
            String sql = Sql.Builder()
                    .select("gid")
                    .from("group_info")
                    .whereEquals("user_id", "gid")
                    .build();
            // Arguments bind as strings in the order of the where columns: the user id first, then
            // gid.
            cursor = query(sql, String.valueOf(uid), gid);
            if (cursor != null && cursor.getCount() > 0) {
                exist = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return exist;
    }

    /**
     * Returns only the user's groups whose state column equals "0"; rows with any other state are
     * left out. The result is an empty list, never null, when no rows match or the query fails.
     */
    public List<ChatGroup> getList(int uid) {
        Cursor cursor = null;
        List<ChatGroup> list = new ArrayList<>();
        try {
            openDatabase();
            String sql = Sql.Builder()
                    .select("gid", "group_icon", "group_name")
                    .from("group_info")
                    .whereEquals("user_id", "state")
                    .build();
            cursor = query(sql, String.valueOf(uid), "0");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ChatGroup group = new ChatGroup();
                    // Column indexes follow the select order: 0 is gid, 1 is group_icon and 2 is
                    // group_name. Changing the select list means changing these indexes too.
                    group.setGid(cursor.getString(0));
                    group.setIcon(cursor.getString(1));
                    group.setName(cursor.getString(2));

                    list.add(group);
                }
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
     * Writes all seven columns, state included. replaceInfo writes the same columns except state.
     */
    public void insertItem(int userId, ChatGroup group) {
        try {
            openDatabase();
            beginTransaction();

            String sql = Sql.Builder()
                    .insert("group_info")
                    .values("user_id", "gid", "group_name", "group_icon", "member_count", "creator", "state")
                    .build();
            // Values must follow the column list above. Here group_name comes before group_icon,
            // while replaceInfo lists the icon first, so swapping arguments would silently store
            // the name as the icon.
            insert(sql, userId, group.getGid(), group.getName(), group.getIcon(), group.getMemberCount(), group.getOwner(), group.getState());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Running this in finally ends the transaction opened above even when building or
            // inserting throws.
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * Sets the state column that getList filters on. Only rows with state "0" are listed, so any
     * other value hides the group from that list.
     */
    public void updateState(int userId, String gid, int state) {
        try {
            openDatabase();
            beginTransaction();

            String sql = Sql.Builder()
                    .update("group_info")
                    .set("state")
                    .whereEquals("user_id", "gid")
                    .build();
            // Bind order is the set value first and then the where values, user_id and gid,
            // matching the order of the placeholders.
            update(sql, state, userId, gid);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * A null group returns at once without opening the database.
     */
    public void replaceInfo(int uid, ChatGroup group) {
        if (group == null) return;
        try {
            openDatabase();
            beginTransaction();

            // insertOrReplace lets an existing matching row be overwritten. state is not among the
            // columns written.
            String sql = Sql.Builder()
                    .insertOrReplace("group_info")
                    .values("user_id", "gid", "group_icon", "group_name", "member_count", "creator")
                    .build();
            insert(sql, uid, group.getGid(), group.getIcon(),
                    group.getName(), group.getMemberCount(), group.getOwner());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }


    /**
     * Overwrites the stored member count, which getMemberCount and getGroup read back.
     */
    public void updateMemberCount(int uid, String gid, int memberCount) {
        try {
            openDatabase();
            beginTransaction();

            String sql = Sql.Builder()
                    .update("group_info")
                    .set("member_count")
                    .whereEquals("user_id", "gid")
                    .build();

            // memberCount binds first because the set column precedes the two where columns.
            update(sql, memberCount, uid, gid);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * Updates group_icon for one user's group; setIcon builds the same statement.
     */
    public void updateGroupIcon(int uid, String gid, String icon) {
        try {
            openDatabase();
            beginTransaction();

            String sql = Sql.Builder()
                    .update("group_info")
                    .set("group_icon")
                    .whereEquals("user_id", "gid")
                    .build();

            update(sql, icon, uid, gid);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * Updates group_name, which getGroupName, getSimple, getGroup and getList read.
     */
    public void updateGroupName(int uid, String gid, String name) {
        try {
            openDatabase();
            beginTransaction();

            String sql = Sql.Builder()
                    .update("group_info")
                    .set("group_name")
                    .whereEquals("user_id", "gid")
                    .build();

            update(sql, name, uid, gid);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * Stores uuid in the creator column, which getOwner and getGroup read back as the owner.
     */
    public void setOwner(int uid, String gid, int uuid) {
        try {
            openDatabase();
            beginTransaction();

            String sql = Sql.Builder()
                    .update("group_info")
                    .set("creator")
                    .whereEquals("user_id", "gid")
                    .build();

            update(sql, uuid, uid, gid);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * Updates group_icon for the user's row of this group.
     */
    public void setIcon(int uid, String gid, String icon) {
        try {
            openDatabase();
            beginTransaction();

            String sql = Sql.Builder()
                    .update("group_info")
                    .set("group_icon")
                    .whereEquals("user_id", "gid")
                    .build();

            update(sql, icon, uid, gid);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * Reads only the name and icon. gid is filled from the argument rather than from the row.
     * Returns null when no row matches or the query fails.
     */
    public ChatGroup getSimple(int uid, String gid) {
        Cursor cursor = null;
        ChatGroup group = null;
        try {
            openDatabase();
            String sql = Sql.Builder()
                    .select("group_name", "group_icon")
                    .from("group_info")
                    .whereEquals("user_id", "gid")
                    .build();
            cursor = query(sql, String.valueOf(uid), gid);
            if (cursor != null && cursor.moveToFirst()) {
                group = new ChatGroup();
                // Indexes follow the select order here: 0 is group_name and 1 is group_icon, the
                // reverse of getList.
                group.setName(cursor.getString(0));
                group.setIcon(cursor.getString(1));
                group.setGid(gid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return group;
    }

    /**
     * Returns the icon string, or null when no row matches or the query fails.
     */
    public String getGroupIcon(int uid, String gid) {
        String icon = null;
        Cursor cursor = null;
        try {
            openDatabase();
            String sql = Sql.Builder()
                    .select("group_icon")
                    .from("group_info")
                    .whereEquals("user_id", "gid")
                    .build();
            cursor = query(sql, String.valueOf(uid), gid);
            if (cursor != null && cursor.moveToFirst()) {
                icon = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return icon;
    }

    /**
     * Returns the group name, or null when the row is missing or the query fails.
     */
    public String getGroupName(int uid, String gid) {
        String icon = null;
        Cursor cursor = null;
        try {
            openDatabase();
            String sql = Sql.Builder()
                    .select("group_name")
                    .from("group_info")
                    .whereEquals("user_id", "gid")
                    .build();
            cursor = query(sql, String.valueOf(uid), gid);
            if (cursor != null && cursor.moveToFirst()) {
                icon = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return icon;
    }
    /**
     * Returns 0 when no row matches or the query fails, so a count of 0 may also mean "unknown".
     */
    public int getMemberCount(int uid, String gid) {
        int count = 0;
        Cursor cursor = null;
        try {
            openDatabase();
            String sql = Sql.Builder()
                    .select("member_count")
                    .from("group_info")
                    .whereEquals("user_id", "gid")
                    .build();
            cursor = query(sql, String.valueOf(uid), gid);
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
     * Returns the creator id, or 0 when the row is missing or reading fails.
     */
    public int getOwner(int uid, String gid) {
        int owner = 0;
        Cursor cursor = null;
        try {
            openDatabase();
            String sql = Sql.Builder()
                    .select("creator")
                    .from("group_info")
                    .whereEquals("user_id", "gid")
                    .build();
            cursor = query(sql, String.valueOf(uid), gid);
            if (cursor != null && cursor.moveToFirst()) { // 注意要先移动一次
                owner = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return owner;
    }

    /**
     * A null gid returns null before any database work.
     */
    public ChatGroup getGroup(int uid, String gid) {
        Cursor cursor = null;
        ChatGroup group = null;
        if (gid == null) {
            return null;
        }
        try {
            openDatabase();
            String sql = Sql.Builder()
                    .selectAll()
                    .from("group_info")
                    .whereEquals("user_id", "gid")
                    .build();
            cursor = query(sql, String.valueOf(uid), gid);
            if (cursor != null && cursor.moveToFirst()) {
                group = new ChatGroup();
                group.setGid(gid);
                // Columns are read by name through the getString and getInt helpers, so
                // selectAll's column order does not matter here, unlike the index-based reads
                // elsewhere.
                group.setName(getString(cursor, "group_name"));
                group.setIcon(getString(cursor, "group_icon"));
                group.setMemberCount(getInt(cursor, "member_count"));
                group.setOwner(getInt(cursor, "creator"));
                group.setState(getInt(cursor, "state"));

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return group;
    }

    /**
     * Removes one user's row for the group; rows of other users with the same gid stay.
     */
    public void deleteGroup(int userId, String gid) {
        try {
            openDatabase();
            beginTransaction();
            String sql = Sql.Builder()
                    .delete("group_info")
                    .whereEquals("user_id", "gid")
                    .build();
            delete(sql, userId, gid);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * Deletes every row whose user_id differs from userId, keeping only this user's groups. For
     * example, with rows for users 5 and 7, clearCache(5) leaves only user 5's rows.
     */
    @Override
    public void clearCache(int userId) {
        try {
            openDatabase();
            beginTransaction();
            String sql = Sql.Builder()
                    .delete("group_info")
                    .whereNotEquals("user_id")
                    .build();
            delete(sql, userId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * Does the opposite of clearCache: it deletes only userId's rows and keeps every other user's.
     */
    @Override
    public void clearAll(int userId) {
        try {
            openDatabase();
            beginTransaction();
            String sql = Sql.Builder()
                    .delete("group_info")
                    .whereEquals("user_id")
                    .build();
            delete(sql, userId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * With no where clause, this empties group_info for all users.
     */
    @Override
    public void clearAll() {
        try {
            openDatabase();
            beginTransaction();
            String sql = Sql.Builder()
                    .delete("group_info")
                    .build();
            delete(sql);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * Nesting the instance in this class delays its creation until getInstance first touches
     * Holder.
     */
    private static class Holder {
        private static final IMGroupDBManager INSTANCE = new IMGroupDBManager();
    }
}
