/*
 * Maintains the friend_info table, which links a user_id to each friend id f_uid with a remark
 * f_remark, and answers lookups on it. Single-row methods follow the pattern open, build SQL, bind
 * values in placeholder order, close. They print and swallow exceptions, so callers get false,
 * null or an empty list. The batch methods deleteList, insertList and updateRemark(list) compile
 * one statement with getStatement, rebind it for each element inside one transaction, and call
 * setSuccessful only after the whole loop completes. insertOrReplace, insertList, tryInsert and
 * updateRemark differ in how they treat an existing row and its remark.
 */
package com.zennono.hula.core.db.mgt;

import com.zennono.hula.core.data.FriendData;
import com.zennono.hula.core.db.Sql;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteStatement;

/**
 * 好友信息表操作
 */
public class FriendDBManager extends DBManager {
    /**
     * Private so that Holder creates the only instance.
     */
    private FriendDBManager() {
        // 私有化
    }

    /**
     * The instance is built when this call first initializes Holder. JVM class initialization runs
     * once, so every caller gets the same object.
     */
    public static FriendDBManager getInstance() {
        return FriendDBManager.Holder.INSTANCE;
    }

    private static class Holder {
        private static final FriendDBManager INSTANCE = new FriendDBManager();
    }

    /**
     * 指定用户ID是否是好友
     * @param userId 当前登陆用户ID
     * @param friendId 好友用户ID
     * @return true/false-好友/非好友
     */
    public boolean isFriend(int userId, int friendId) {
        // The row count alone decides the result; the selected f_uid is never read.
        boolean friend = false;
        Cursor cursor = null;
        try {
            openDatabase();

            String sql = Sql.Builder()
                    .select("f_uid")
                    .from("friend_info")
                    .whereEquals("user_id", "f_uid")
                    .build();

            cursor = query(sql, String.valueOf(userId), String.valueOf(friendId));

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    friend = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return friend;
    }

    /**
     * 获取当前用户好友ID列表
     * @param userId 当前登陆用户ID
     * @return List<Integer>
     */
    public List<Integer> getFriendList(int userId) {
        // Returns the f_uid of every row for userId in the order the database yields them. The
        // list is empty when there are no rows or the query fails.
        List<Integer> friendIds = new ArrayList<>();
        Cursor cursor = null;
        try {
            openDatabase();

            String sql = Sql.Builder()
                    .select("f_uid")
                    .from("friend_info")
                    .whereEquals("user_id")
                    .build();

            cursor = query(sql, String.valueOf(userId));
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    friendIds.add(cursor.getInt(0));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return friendIds;
    }

    /**
     * 获取当前用户的好友列表
     * @param userId 当前登陆用户ID
     * @return List<Integer>
     */
    public List<Integer> getList(int userId) {
        // Runs the same query and mapping as getFriendList, so both methods return the same list
        // for the same userId.
        List<Integer> friendIds = new ArrayList<>();
        Cursor cursor = null;
        try {
            openDatabase();

            String sql = Sql.Builder()
                    .select("f_uid")
                    .from("friend_info")
                    .whereEquals("user_id")
                    .build();

            cursor = query(sql, String.valueOf(userId));

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    friendIds.add(cursor.getInt(0));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return friendIds;
    }

    /**
     * 删除指定好友信息
     * @param userId 当前登录用户ID
     * @param friendId 好友用户ID
     */
    public void deleteItem(int userId, int friendId) {
        try {
            openDatabase();
            beginTransaction();

            String sql = Sql.Builder()
                    .delete("friend_info")
                    .whereEquals("user_id", "f_uid")
                    .build();

            // Arguments go in whereEquals order, userId then friendId. If the pair has no row,
            // nothing is deleted.
            delete(sql, userId, friendId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * 删除指定好友列表
     * @param userId 当前登陆用户ID
     * @param friendIds 好友用户ID列表
     */
    public void deleteList(int userId, List<Integer> friendIds) {
        SQLiteStatement statement;
        try {
            openDatabase();
            beginTransaction();

            String sql = Sql.Builder()
                    .delete("friend_info")
                    .whereEquals("user_id", "f_uid")
                    .build();

            // One compiled statement is reused for all ids: placeholder 1 is user_id and
            // placeholder 2 is f_uid, both rebound before each execution.
            statement = getStatement(sql);

            if (statement != null) {
                try {
                    // For friendIds [5, 8] and userId 1, the statement runs twice and deletes
                    // (1,5) and (1,8). An empty list runs nothing but still reaches setSuccessful.
                    // If any execution throws, the loop stops and setSuccessful is skipped. The
                    // inner finally then closes the statement, and the outer catch prints the
                    // error before endTransaction.
                    for (int friendId : friendIds) {
                        statement.bindLong(1, userId);
                        statement.bindLong(2, friendId);
                        statement.executeUpdateDelete();
                    }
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
     * 更新指定好友列表
     * @param userId 当前登陆用户ID
     * @param friends 好友信息列表
     */
    public void insertList(int userId, Collection<FriendData> friends) {
        SQLiteStatement statement;
        try {
            openDatabase();
            beginTransaction();

            // Under insertOrReplace, a row that conflicts with an existing one overwrites it with
            // the new user_id, f_uid and f_remark. The stored remark therefore becomes whatever
            // friend.getRemark returns.
            String sql = Sql.Builder()
                    .insertOrReplace("friend_info")
                    .values("user_id", "f_uid", "f_remark")
                    .build();

            statement = getStatement(sql);

            if (statement != null) {
                try {
                    for (FriendData friend : friends) {
                        statement.bindLong(1, userId);
                        statement.bindLong(2, friend.getUid());
                        // The remark goes through the bindString helper rather than
                        // statement.bindString, while the two ids use bindLong. Indexes 1 to 3
                        // follow the column order in values().
                        bindString(statement, 3, friend.getRemark());
                        statement.executeInsert();
                    }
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
     * 尝试插入一条好友ID
     * @param userId 当前登陆用户ID
     * @param friendId 好友用户ID
     */
    public void tryInsert(int userId, int friendId) {
        try {
            openDatabase();
            beginTransaction();

            // insertOrIgnore writes only user_id and f_uid, and leaves any conflicting existing
            // row unchanged. An existing remark therefore survives here, unlike with
            // insertOrReplace.
            String sql = Sql.Builder()
                    .insertOrIgnore("friend_info")
                    .values("user_id", "f_uid")
                    .build();

            insert(sql, userId, friendId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * 更新指定好友的备注信息
     * @param userId 当前登陆用户ID
     * @param friends 指定好友的备注变更数据
     */
    public void updateRemark(int userId, List<FriendData> friends) {
        SQLiteStatement statement;
        try {
            openDatabase();
            beginTransaction();

            String sql = Sql.Builder()
                    .update("friend_info")
                    .set("f_remark")
                    .whereEquals("user_id", "f_uid")
                    .build();

            // In this statement placeholder 1 is the SET value and placeholders 2 and 3 are the
            // where columns, so the remark binds first, then userId and friend.getUid(). A friend
            // with no row for this user matches nothing and is passed over without error.
            statement = getStatement(sql);

            if (statement != null) {
                try {
                    for (FriendData friend : friends) {
                        bindString(statement, 1, friend.getRemark());
                        statement.bindLong(2, userId);
                        statement.bindLong(3, friend.getUid());
                        statement.executeUpdateDelete();
                    }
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
     * 更新指定好友的备注信息
     * @param userId 当前用户ID
     * @param friendId 好友ID
     * @param newRemark new remark of some friend
     */
    public void updateRemark(int userId, int friendId, Object newRemark) {
        try {
            openDatabase();
            beginTransaction();

            String sql = Sql.Builder()
                    .update("friend_info")
                    .set("f_remark")
                    .whereEquals("user_id", "f_uid")
                    .build();

            // Argument order is the set value, then the where values: newRemark, userId, friendId.
            // newRemark is passed on as given, whatever its type.
            update(sql, newRemark, userId, friendId);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * 指定好友ID的备注
     * @param userId 当前登陆用ID
     * @param friendId 好友用户ID
     * @return friend remark
     */
    public String getRemark(int userId, int friendId) {
        Cursor cursor = null;
        String remark = null;
        try {
            openDatabase();

            String sql = Sql.Builder()
                    .select("f_remark")
                    .from("friend_info")
                    .whereEquals("user_id", "f_uid")
                    .build();

            // Returns the remark from the first matching row. The result is null when no row
            // matches, when the query fails, or when the stored remark is itself null.
            cursor = query(sql, String.valueOf(userId), String.valueOf(friendId));
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    remark = cursor.getString(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return remark;
    }

    /**
     * 如果不存在好友信息则插入, 否则更新 (注意: 不要使用此方法更新好友备注)
     * @param userId  当前登陆用户ID
     * @param friendId  好友用户ID
     * @param remark  好友备注
     */
    public void insertOrReplace(int userId, int friendId, String remark) {
        try {
            openDatabase();
            beginTransaction();

            String sql = Sql.Builder()
                    .insertOrReplace("friend_info")
                    .values("user_id", "f_uid", "f_remark")
                    .build();

            // When a conflicting row exists, replace semantics overwrite all three columns, so the
            // stored remark becomes the remark argument.
            insert(sql, userId, friendId, remark);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * Deletes the rows of every user except userId, so only the current user's friends remain.
     */
    @Override
    public void clearCache(int userId) {
        try {
            openDatabase();
            beginTransaction();

            String sql = Sql.Builder()
                    .delete("friend_info")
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
     * Deletes only userId's friend rows, the complement of clearCache.
     */
    @Override
    public void clearAll(int userId) {
        try {
            openDatabase();
            beginTransaction();

            String sql = Sql.Builder()
                    .delete("friend_info")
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
     * The delete has no where clause, so friend_info is emptied for all users.
     */
    @Override
    public void clearAll() {
        try {
            openDatabase();
            beginTransaction();

            String sql = Sql.Builder()
                    .delete("friend_info")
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
