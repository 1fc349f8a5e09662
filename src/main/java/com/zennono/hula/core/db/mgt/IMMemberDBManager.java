/*
 * Reads and writes the member_info table, which links a logged-in user id and a group id to member
 * ids and their aliases. Each query and write method opens the database itself, runs one statement
 * built with Sql.Builder, and closes the cursor and database in a finally block, so callers need
 * no setup or teardown order. Write methods also wrap their work in a transaction that
 * endTransaction ends in that same finally block. Exceptions are caught and printed, never
 * rethrown, so failures show up only as empty lists, zero counts, null aliases or unchanged rows.
 */
package com.zennono.hula.core.db.mgt;

import com.zennono.hula.core.db.Sql;
import com.zennono.hula.core.db.model.ChatMember;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteStatement;

/**
 * Singleton over member_info that relies on the DBManager helpers for opening, querying,
 * statements and transactions in every method.
 */
public class IMMemberDBManager extends DBManager {

    /**
     * Lazy holder: the JVM creates INSTANCE only when getInstance first touches Holder, and class
     * initialization makes that creation happen once even under concurrent calls.
     */
    private static class Holder {
        private static final IMMemberDBManager INSTANCE = new IMMemberDBManager();
    }

    /**
     * Private so the holder's instance is the only one; all callers share it through getInstance.
     */
    private IMMemberDBManager() {
    }

    public static IMMemberDBManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 获取群聊的成员列表（限制数量）
     *
     * @param userId
     * @param groupId
     * @param limit
     * @return
     */
    public List<ChatMember> getList(int userId, String groupId, int limit) {
        List<ChatMember> list = new ArrayList<>();

        Cursor cursor = null;
        try {
            openDatabase();

            // The values handed to query below follow the order of the builder calls: user_id,
            // group_id, then the limit value.
            final String sql = Sql.Builder()
                    .select("member_id", "alias")
                    .from("member_info")
                    .whereEquals("user_id", "group_id")
                    .orderByAsc("member_id")
                    .limit()
                    .build();

            // Sorting by member_id before the limit makes the returned slice predictable: with
            // members 5, 2, 9, 4 and limit 3 the result is 2, 4, 5.
            cursor = query(sql, String.valueOf(userId), groupId, String.valueOf(limit));

            // A null cursor yields an empty list; the return still runs the finally block, so the
            // cursor and database are closed on this path too.
            if (cursor == null) return list;

            // Column 0 is member_id and column 1 is alias, matching the select order. If a read
            // throws midway, the rows already added are returned as a partial list.
            while (cursor.moveToNext()) {
                final ChatMember member = new ChatMember();
                member.setMid(cursor.getInt(0));
                member.setAlias(cursor.getString(1));
                list.add(member);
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
     * 获取群聊的成员列表
     *
     * @param userId
     * @param groupId
     * @return
     */
    public List<ChatMember> getList(int userId, String groupId) {
        List<ChatMember> list = new ArrayList<>();

        Cursor cursor = null;
        try {
            openDatabase();

            final String sql = Sql.Builder()
                    .select("member_id", "alias")
                    .from("member_info")
                    .whereEquals("user_id", "group_id")
                    .orderByAsc("member_id")
                    .build();


            // Same query as the limited overload without the limit value, so every member of the
            // group comes back in ascending id order.
            cursor = query(sql, String.valueOf(userId), groupId);

            if (cursor == null) return list;

            while (cursor.moveToNext()) {
                final ChatMember member = new ChatMember();
                member.setMid(cursor.getInt(0));
                member.setAlias(cursor.getString(1));
                list.add(member);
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
     * 获取群聊成员列表（除自己）
     *
     * @param userId
     * @param groupId
     * @return
     */
    public List<ChatMember> getMemberList(int userId, String groupId) {
        List<ChatMember> list = new ArrayList<>();

        Cursor cursor = null;
        try {
            openDatabase();

            String sql = Sql.Builder()
                    .select("member_id", "alias")
                    .from("member_info")
                    .whereEquals("user_id", "group_id")
                    .andNotEquals("member_id")
                    .orderByAsc("member_id")
                    .build();

            // userId is bound twice: once to match the owning user and once for the not-equals
            // test on member_id, which leaves the logged-in user out of the result. For user 7
            // with members 3, 7, 9 the list is 3, 9.
            cursor = query(sql, String.valueOf(userId), groupId, String.valueOf(userId));

            if (cursor == null) return list;

            while (cursor.moveToNext()) {
                final ChatMember member = new ChatMember();
                member.setMid(cursor.getInt(0));
                member.setAlias(cursor.getString(1));
                list.add(member);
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
     * 获取群聊的成员列表
     *
     * @param userId
     * @param groupId
     * @return
     */
    public ArrayList<Integer> getArrayList(int userId, String groupId) {
        ArrayList<Integer> list = new ArrayList<>();

        Cursor cursor = null;
        try {
            openDatabase();

            // No ordering is requested, so the ids come back in whatever order the database
            // returns them.
            String sql = Sql.Builder()
                    .select("member_id")
                    .from("member_info")
                    .whereEquals("user_id", "group_id")
                    .build();

            cursor = query(sql, String.valueOf(userId), groupId);

            if (cursor == null) return list;

            while (cursor.moveToNext()) {
                list.add(cursor.getInt(0));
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
     * Counts by loading every matching member_id row and asking the cursor for its size; count
     * below gets the same number from a single result row instead.
     */
    @Deprecated
    public int getCount(int userId, String groupId) {
        int count = 0;

        Cursor cursor = null;
        try {
            openDatabase();

            String sql = Sql.Builder()
                    .select("member_id")
                    .from("member_info")
                    .whereEquals("user_id", "group_id")
                    .build();

            cursor = query(sql, String.valueOf(userId), groupId);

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

    /**
     * 获取群成员别名
     *
     * @param userId
     * @param groupId
     * @param memberId 群成员ID
     * @return
     */
    public String getAlias(int userId, String groupId, int memberId) {
        String alias = null;

        Cursor cursor = null;
        try {
            openDatabase();

            String sql = Sql.Builder()
                    .select("alias")
                    .from("member_info")
                    .whereEquals("user_id", "group_id", "member_id")
                    .build();

            cursor = query(sql, String.valueOf(userId), groupId, String.valueOf(memberId));

            // Only the first matching row is read; the result stays null when there is no row,
            // when the stored alias is null, or when the query fails.
            if (cursor != null && cursor.moveToFirst()) {
                alias = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }

        return alias;
    }

    /**
     * 添加群成员信息
     *
     * @param userId
     * @param groupId
     * @param memberId
     * @param alias
     */
    public void insertOrUpdate(int userId, String groupId, int memberId, String alias) {
        try {
            openDatabase();
            beginTransaction();

            // Insert-or-replace writes all four columns, so a conflicting existing row is replaced
            // and its alias overwritten by the given value.
            String sql = Sql.Builder()
                    .insertOrReplace("member_info")
                    .values("user_id", "group_id", "member_id", "alias")
                    .build();

            insert(sql, userId, groupId, memberId, alias);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * 添加群成员信息
     *
     * @param userId
     * @param groupId
     * @param memberList
     */
    public void insertMemberList(int userId, String groupId, List<ChatMember> memberList) {
        try {
            openDatabase();
            beginTransaction();

            String sql = Sql.Builder()
                    .insertOrReplace("member_info")
                    .values("user_id", "group_id", "member_id", "alias")
                    .build();

            // One compiled statement is reused for every member: each pass rebinds all four
            // parameters before executing, so no value carries over from the previous row.
            SQLiteStatement stmt = getStatement(sql);

            if (stmt != null) {
                try {
                    // A null memberList throws here and is caught below; an empty list inserts
                    // nothing but still reaches setSuccessful.
                    for (ChatMember member : memberList) {
                        stmt.bindLong(1, userId);
                        bindString(stmt, 2, groupId);
                        stmt.bindLong(3, member.getMid());
                        bindString(stmt, 4, member.getAlias());
                        stmt.executeInsert();
                    }
                    // Reached only after every row has executed; if any insert throws, this is
                    // skipped and control goes through the finally blocks.
                    setSuccessful();
                } finally {
                    // Closed in its own finally so the statement is released even when the loop
                    // throws, before the outer finally ends the transaction.
                    stmt.close();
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
     * 添加群成员列表信息
     *
     * @param userId
     * @param groupId
     * @param memberList
     */
    public void insertList(int userId, String groupId, List<Integer> memberList) {
        try {
            openDatabase();
            beginTransaction();

            // Insert-or-ignore with only three columns: a conflicting existing row, alias
            // included, is left as it is, unlike insertMemberList which replaces it.
            String sql = Sql.Builder()
                    .insertOrIgnore("member_info")
                    .values("user_id", "group_id", "member_id")
                    .build();

            SQLiteStatement stmt = getStatement(sql);

            if (stmt != null) {
                try {
                    for (int memberId : memberList) {
                        stmt.bindLong(1, userId);
                        bindString(stmt, 2, groupId);
                        stmt.bindLong(3, memberId);
                        stmt.executeInsert();
                    }
                    setSuccessful();
                } finally {
                    stmt.close();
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
     * 添加群成员列表信息
     *
     * @param userId
     * @param groupId
     * @param memberList
     */
    public void insertArray(int userId, String groupId, int[] memberList) {
        // Unlike insertList, a null array returns here before the database is opened or a
        // transaction begun.
        if (memberList == null) return;
        try {
            openDatabase();
            beginTransaction();

            String sql = Sql.Builder()
                    .insertOrIgnore("member_info")
                    .values("user_id", "group_id", "member_id")
                    .build();

            SQLiteStatement stmt = getStatement(sql);

            if (stmt != null) {
                try {
                    for (int memberId : memberList) {
                        stmt.bindLong(1, userId);
                        bindString(stmt, 2, groupId);
                        stmt.bindLong(3, memberId);
                        stmt.executeInsert();
                    }
                    setSuccessful();
                } finally {
                    stmt.close();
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
     * Single-row form of insertList, with the same ignore-on-conflict behaviour and the same three
     * columns.
     */
    public void insertItem(int userId, String groupId, int memberId) {
        try {
            openDatabase();
            beginTransaction();

            String sql = Sql.Builder()
                    .insertOrIgnore("member_info")
                    .values("user_id", "group_id", "member_id")
                    .build();

            insert(sql, userId, groupId, memberId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * 删除群成员信息
     *
     * @param userId
     * @param groupId
     * @param memberId
     */
    public void delete(int userId, String groupId, int memberId) {
        try {
            openDatabase();
            beginTransaction();

            String sql = Sql.Builder()
                    .delete("member_info")
                    .whereEquals("user_id", "group_id", "member_id")
                    .build();

            // This is the inherited delete overload taking SQL plus arguments, not a recursive
            // call: it receives four arguments while this method takes three.
            delete(sql, userId, groupId, memberId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * 删除群成员信息
     *
     * @param userId
     * @param groupId
     * @param memberList
     */
    public void deleteList(int userId, String groupId, List<Integer> memberList) {
        try {
            openDatabase();
            beginTransaction();

            String sql = Sql.Builder()
                    .delete("member_info")
                    .whereEquals("user_id", "group_id", "member_id")
                    .build();

            // Rows are removed one id at a time through a reused statement; an id that matches no
            // row simply deletes nothing.
            SQLiteStatement stmt = getStatement(sql);

            if (stmt != null) {
                try {
                    for (int memberId : memberList) {
                        stmt.bindLong(1, userId);
                        bindString(stmt, 2, groupId);
                        stmt.bindLong(3, memberId);
                        stmt.executeUpdateDelete();
                    }
                    setSuccessful();
                } finally {
                    stmt.close();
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
     * @param groupId
     * @param groupArray
     * @return true if contains userId
     */
    public boolean deleteArray(int userId, String groupId, int[][] groupArray) {
        // The flag records whether the logged-in user's own id appears among the ids passed for
        // deletion.
        boolean contains = false;
        try {
            openDatabase();
            beginTransaction();

            String sql = Sql.Builder()
                    .delete("member_info")
                    .whereEquals("user_id", "group_id", "member_id")
                    .build();

            SQLiteStatement stmt = getStatement(sql);

            if (stmt != null) {
                try {
                    // The nested arrays are walked in order as one flat sequence. For userId 7 and
                    // groupArray {{3, 7}, {9}}, rows for 3, 7 and 9 are deleted and the method
                    // returns true. A null inner or outer array throws and is caught below.
                    for (int[] members : groupArray) {
                        for (int memberId : members) {
                            // Set before the delete runs, so the returned flag reflects ids
                            // reached even if a later delete throws.
                            if (memberId == userId) contains = true;

                            stmt.bindLong(1, userId);
                            bindString(stmt, 2, groupId);
                            stmt.bindLong(3, memberId);
                            stmt.executeUpdateDelete();
                        }
                    }
                    setSuccessful();
                } finally {
                    stmt.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
        return contains;
    }

    public int count(int userId, String groupId) {
        int count = 0;

        Cursor cursor = null;
        try {
            openDatabase();

            // The count is read from the first column of the first row; if no row comes back or
            // the query fails, 0 is returned.
            final String sql = Sql.Builder()
                    .count(0)
                    .from("member_info")
                    .whereEquals("user_id", "group_id")
                    .build();

            cursor = query(sql, String.valueOf(userId), groupId);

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
     * 清除某个登录用户某个群的所有群成员信息
     *
     * @param userId
     * @param groupId
     */
    public void clear(int userId, String groupId) {
        try {
            openDatabase();
            beginTransaction();

            String sql = Sql.Builder()
                    .delete("member_info")
                    .whereEquals("user_id", "group_id")
                    .build();

            // Removes every member row of one group for one user, leaving other groups and other
            // users untouched.
            delete(sql, userId, groupId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    @Override
    public void clearCache(int userId) {
        try {
            openDatabase();
            beginTransaction();

            // Not-equals keeps only the given user's rows: every row owned by any other user id is
            // deleted.
            final String sql = Sql.Builder()
                    .delete("member_info")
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

    @Override
    public void clearAll(int userId) {
        try {
            openDatabase();
            beginTransaction();

            // Deletes all rows of the given user across every group, the inverse of clearCache.
            final String sql = Sql.Builder()
                    .delete("member_info")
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

    @Override
    public void clearAll() {
        try {
            openDatabase();
            beginTransaction();

            // No where clause, so every row of member_info is deleted regardless of user or group.
            final String sql = Sql.Builder()
                    .delete("member_info")
                    .build();

            delete(sql);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }
}
