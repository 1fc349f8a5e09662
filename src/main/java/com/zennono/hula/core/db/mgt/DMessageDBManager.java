/*
 * Stores and reads each user's rows in the d_message_info table, one row per message with mid,
 * did, from_user, type, content, extend, time and a read flag stored as 1 or 0. Every public
 * method follows the same sequence: openDatabase, build the SQL with Sql.Builder, pass values in
 * the same order as the placeholders the builder produced, then close the cursor and database in
 * finally. Write methods also wrap their statement in beginTransaction and endTransaction.
 * Exceptions are printed and swallowed, so callers see a default result (false, null, an empty
 * list or 0) instead of an error. The single shared instance comes from getInstance.
 */
package com.zennono.hula.core.db.mgt;

import com.zennono.hula.core.db.Sql;
import com.zennono.hula.core.db.model.DMessage;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;

/**
 * 断路器 消息 表
 */
public class DMessageDBManager extends DBManager {
    /**
     * Private so that the Holder field is the only instance.
     */
    private DMessageDBManager() {
        // 私有化
    }

    /**
     * The Holder class, and with it the instance, is initialized only when this method first
     * touches it. The JVM runs class initialization once, so concurrent first calls get the same
     * object.
     */
    public static DMessageDBManager getInstance() {
        return DMessageDBManager.Holder.INSTANCE;
    }

    private static class Holder {
        private static final DMessageDBManager INSTANCE = new DMessageDBManager();
    }

    /**
     * 断路器信息是否存在
     * @param userId 当前登录用户ID
     * @param data 断路器消息数据
     * @return true/false 存在/不存在
     */
    public boolean exists(int userId, DMessage data) {
        // A row matches when user_id, did, from_user and type all equal the given values. mid is
        // not part of the test, so messages with different mids but the same did, from_user and
        // type count as present.
        boolean exists = false;
        Cursor cursor = null;
        try {
            openDatabase();

            String sql = Sql.Builder()
                    .select("mid")
                    .from("d_message_info")
                    .whereEquals("user_id", "did", "from_user", "type")
                    .build();

            // The values fill the placeholders by position, so they must stay in the order
            // user_id, did, from_user, type given to whereEquals.
            cursor = query(sql,
                    String.valueOf(userId),
                    data.getDid(),
                    String.valueOf(data.getFrom()),
                    String.valueOf(data.getType()));

            if (cursor != null) {
                // Only the row count decides the result; the selected mid value is never read.
                if (cursor.getCount() > 0) {
                    exists = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return exists;
    }

    /**
     * 新增断路器消息
     * @param userId 当前登录用户ID
     * @param data 单条断路器消息数据
     */
    public void insertItem(int userId, DMessage data) {
        try {
            openDatabase();
            beginTransaction();

            // The nine values are bound by position to the column list in values(), so a change to
            // one list needs the same change to the other. read is written as 1 for true and 0 for
            // false, and getUnreadCount depends on that when it looks for "0".
            String sql = Sql.Builder()
                    .insert("d_message_info")
                    .values("mid", "did", "user_id", "from_user", "type",
                            "content", "extend", "time", "read")
                    .build();

            insert(sql,
                    data.getMid(),
                    data.getDid(),
                    userId,
                    data.getFrom(),
                    data.getType(),
                    data.getContent(),
                    data.getExtend(),
                    data.getTime(),
                    data.isRead() ? 1 : 0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * 获取目标指定ID下的断路器消息信息
     * @param userId 当前登录用户ID
     * @param mid 消息ID
     * @return DMessage
     */
    public DMessage getItem(int userId, String mid) {
        Cursor cursor = null;
        DMessage data = null;
        try {
            openDatabase();

            // Ordering by time descending means that, if several rows share this user_id and mid,
            // moveToFirst picks the one with the largest time.
            String sql = Sql.Builder()
                    .select("mid", "did", "from_user", "type", "content", "extend",
                            "time", "read")
                    .from("d_message_info")
                    .whereEquals("user_id", "mid")
                    .orderByDesc("time")
                    .build();

            cursor = query(sql,
                    String.valueOf(userId),
                    mid);

            // When no row matches, data stays null and null is returned; the same happens if the
            // query throws.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    data = new DMessage();
                    // Indexes 0 to 7 follow the select list order; read becomes true for any
                    // stored value above 0.
                    data.setMid(cursor.getString(0));
                    data.setDid(cursor.getString(1));
                    data.setFrom(cursor.getInt(2));
                    data.setType(cursor.getInt(3));
                    data.setContent(cursor.getString(4));
                    data.setExtend(cursor.getString(5));
                    data.setTime(cursor.getLong(6));
                    data.setRead(cursor.getInt(7) > 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return data;
    }

    /**
     * 获取所有的断路器消息
     * @param userId 当前登录用户ID
     * @param limit 取前多少条数据
     * @return List<DMessage>
     */
    public List<DMessage> getList(int userId, int limit) {
        List<DMessage> dataList = new ArrayList<>();
        Cursor cursor = null;
        try {
            openDatabase();

            // limit() adds a placeholder after the user_id one, so the arguments are userId then
            // limit. With limit 20 the user's 20 newest rows come back, newest first.
            String sql = Sql.Builder()
                    .select("mid", "did", "from_user", "type", "content", "extend",
                            "time", "read")
                    .from("d_message_info")
                    .whereEquals("user_id")
                    .orderByDesc("time")
                    .limit()
                    .build();

            cursor = query(sql,
                    String.valueOf(userId),
                    String.valueOf(limit));

            // Each row becomes a new DMessage using the same index mapping as getItem. With no
            // rows the list comes back empty, never null.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    DMessage data = new DMessage();
                    data.setMid(cursor.getString(0));
                    data.setDid(cursor.getString(1));
                    data.setFrom(cursor.getInt(2));
                    data.setType(cursor.getInt(3));
                    data.setContent(cursor.getString(4));
                    data.setExtend(cursor.getString(5));
                    data.setTime(cursor.getLong(6));
                    data.setRead(cursor.getInt(7) > 0);
                    dataList.add(data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return dataList;
    }

    /**
     * 获取更早的断路器消息 (时间维度)
     * @param userId 当前登录用户ID
     * @param limit 取前多少条数据
     * @param time 消息时间点
     * @return List<DMessage>
     */
    public List<DMessage> getList(int userId, int limit, long time) {
        List<DMessage> dataList = new ArrayList<>();
        Cursor cursor = null;
        try {
            openDatabase();

            // For paging back, pass the time of the oldest message already shown. andLess keeps
            // only rows strictly older than that time, so that message is not returned again.
            // Placeholders run user_id, time, limit, matching the three arguments below. For
            // example, time 1000 with limit 10 yields up to 10 rows with time below 1000, newest
            // first.
            String sql = Sql.Builder()
                    .select("mid", "did", "from_user", "type", "content", "extend",
                            "time", "read")
                    .from("d_message_info")
                    .whereEquals("user_id")
                    .andLess("time")
                    .orderByDesc("time")
                    .limit()
                    .build();

            cursor = query(sql,
                    String.valueOf(userId),
                    String.valueOf(time),
                    String.valueOf(limit));

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    DMessage data = new DMessage();
                    data.setMid(cursor.getString(0));
                    data.setDid(cursor.getString(1));
                    data.setFrom(cursor.getInt(2));
                    data.setType(cursor.getInt(3));
                    data.setContent(cursor.getString(4));
                    data.setExtend(cursor.getString(5));
                    data.setTime(cursor.getLong(6));
                    data.setRead(cursor.getInt(7) > 0);
                    dataList.add(data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return dataList;
    }

    /**
     * 把所有的断路器消息置为已读
     * @param userId 当前登陆用户ID
     */
    public void setRead(int userId) {
        try {
            openDatabase();
            beginTransaction();

            // The set value binds before the where value, so update receives 1 and then userId.
            // Every row of that user is marked read, whether or not it already was.
            String sql = Sql.Builder()
                    .update("d_message_info")
                    .set("read")
                    .whereEquals("user_id")
                    .build();

            update(sql, 1, userId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * 把指定ID的断路器消息置为已读
     * @param userId 当前登录用户ID
     * @param mid 消息ID
     */
    public void setRead(int userId, String mid) {
        try {
            openDatabase();
            beginTransaction();

            // Arguments follow set then where: 1 for read, then userId and mid.
            String sql = Sql.Builder()
                    .update("d_message_info")
                    .set("read")
                    .whereEquals("user_id", "mid")
                    .build();

            update(sql, 1, userId, mid);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * 获取未读条数
     * @param userId 当前登录用户ID
     */
    public int getUnreadCount(int userId) {
        int count = 0;
        Cursor cursor = null;
        try {
            openDatabase();

            // Counts rows whose read column equals "0", which are those stored by insertItem with
            // isRead false and not since passed to setRead. Only cursor.getCount is used; the
            // selected values are not read.
            String sql = Sql.Builder()
                    .select("read")
                    .from("d_message_info")
                    .whereEquals("user_id", "read")
                    .build();

            cursor = query(sql,
                    String.valueOf(userId), "0");

            if (cursor != null) {
                count = cursor.getCount();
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
     * 删除断路器消息中指定ID的消息
     * @param userId 当前登录用户ID
     * @param mid 消息ID
     */
    public void deleteItem(int userId, String mid) {
        try {
            openDatabase();
            beginTransaction();

            // Removes only the row matching both user_id and mid, so another user's message with
            // the same mid stays.
            String sql = Sql.Builder()
                    .delete("d_message_info")
                    .whereEquals("user_id", "mid")
                    .build();

            delete(sql, userId, mid);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * Removes the rows of every user other than userId, keeping only that user's messages. For
     * example, with rows for users 1, 2 and 3 and userId 2, the rows of users 1 and 3 are deleted.
     */
    @Override
    public void clearCache(int userId) {
        try {
            openDatabase();
            beginTransaction();

            String sql = Sql.Builder()
                    .delete("d_message_info")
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
     * Deletes only userId's rows, the complement of clearCache.
     */
    @Override
    public void clearAll(int userId) {
        try {
            openDatabase();
            beginTransaction();

            String sql = Sql.Builder()
                    .delete("d_message_info")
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
     * The delete has no where clause, so every row in the table is removed regardless of user.
     */
    @Override
    public void clearAll() {
        try {
            openDatabase();
            beginTransaction();

            String sql = Sql.Builder()
                    .delete("d_message_info")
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
