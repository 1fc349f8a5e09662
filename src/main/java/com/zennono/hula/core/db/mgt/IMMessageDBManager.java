/*
 * Stores and reads chat messages in the message_info table of a SQLCipher database, with every row
 * tagged by the owning user's id so one table can hold several accounts. Each public method stands
 * alone: it opens the database through the inherited openDatabase, builds its SQL with the Sql
 * builder, and binds arguments by position in the order of the builder's where, comparison and
 * limit calls. Each method closes its cursor and the database in a finally block, and writes also
 * wrap their statement in beginTransaction and endTransaction. Failures are caught and printed, so
 * callers get an empty list, false, zero, null or an empty string instead of an exception. Queries
 * read cursor columns by index, so each getter index must match its position in the select list.
 */
package com.zennono.hula.core.db.mgt;

import com.zennono.hula.core.db.Sql;
import com.zennono.hula.core.db.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteStatement;

/**
 * IM_消息操作
 *
 */
public class IMMessageDBManager extends DBManager {

    /**
     * The nested holder gives a lazily created singleton. The JVM initializes Holder, and so
     * builds INSTANCE, only on the first getInstance call, and class initialization runs once even
     * with concurrent callers, without explicit locking.
     */
    private static class Holder {

        private static final IMMessageDBManager INSTANCE = new IMMessageDBManager();
    }

    /**
     * Returns the one shared manager, so every caller works through the same object and its
     * inherited open, transaction and close handling.
     */
    public static IMMessageDBManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Private so that the holder's instance is the only one that can exist.
     */
    private IMMessageDBManager() {
    }

    /**
     * Adds one message for userId with all seventeen columns, including style and animation, which
     * insertList does not write. The statement is built with insertOrIgnore rather than the plain
     * insert that insertList uses.
     */
    public void insert(int userId, IMMessage msg) {
        try {
            openDatabase();
            beginTransaction();
            // The value array is positional, so its order must match the column list above. read
            // is stored as 1 or 0, which the readers turn back into a boolean with getInt(...) >
            // 0.
            insert(Sql.Builder()
                            .insertOrIgnore("message_info")
                            .values("mo_id",
                                    "user_id",
                                    "chat_id",
                                    "from_type",
                                    "from_user",
                                    "to_type",
                                    "to_user",
                                    "content_type",
                                    "content",
                                    "url",
                                    "extend",
                                    "time",
                                    "msg_type",
                                    "style",
                                    "animation",
                                    "read",
                                    "state")
                            .build(),
                    new Object[]{
                            msg.getMoid(),
                            userId,
                            msg.getChatId(),
                            msg.getFromType(),
                            msg.getFrom(),
                            msg.getToType(),
                            msg.getTo(),
                            msg.getContentType(),
                            msg.getContent(),
                            msg.getUrl(),
                            msg.getExtend(),
                            msg.getTime(),
                            msg.getMsgType(),
                            msg.getStyle(),
                            msg.getAnimation(),
                            msg.isRead() ? 1 : 0,
                            msg.getState()
                    }
            );
        } catch (Exception e) {
            // A failure is only printed, so the caller gets no signal that the message was not
            // stored.
            e.printStackTrace();
        } finally {
            // The transaction is ended before the database is closed, so it finishes on the
            // connection that opened it. This runs even when the insert threw.
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * Inserts a batch of messages for userId inside one transaction. It compiles a single
     * statement and rebinds and executes it for each message instead of building the SQL once per
     * row. Only fifteen columns are written, and style and animation are not set on this path.
     */
    public void insertList(int userId, List<IMMessage> list) {
        try {
            openDatabase();
            beginTransaction();
            // The fifteen bind positions are 1-based and follow the values list, so index 1 is
            // mo_id and index 15 is state; any change to the column list must be matched in the
            // bind calls below.
            SQLiteStatement statement = getStatement(
                    Sql.Builder()
                            .insert("message_info")
                            .values(
                                    "mo_id",
                                    "user_id",
                                    "chat_id",
                                    "from_type",
                                    "from_user",
                                    "to_type",
                                    "to_user",
                                    "content_type",
                                    "content",
                                    "url",
                                    "extend",
                                    "time",
                                    "msg_type",
                                    "read",
                                    "state")
                            .build());
            // When getStatement returns null the loop is skipped and setSuccessful is not reached.
            if (statement != null) {
                try {
                    // An empty list runs no inserts but still reaches setSuccessful. Each pass
                    // rebinds all fifteen positions before executing.
                    for (IMMessage msg : list) {
                        // Text columns go through the inherited bindString helper, while numeric
                        // ones use bindLong directly, so int getters are widened to long.
                        bindString(statement, 1, msg.getMoid());
                        statement.bindLong(2, userId);
                        bindString(statement, 3, msg.getChatId());
                        statement.bindLong(4, msg.getFromType());
                        statement.bindLong(5, msg.getFrom());
                        statement.bindLong(6, msg.getToType());
                        bindString(statement, 7, msg.getTo());
                        statement.bindLong(8, msg.getContentType());
                        bindString(statement, 9, msg.getContent());
                        bindString(statement, 10, msg.getUrl());
                        bindString(statement, 11, msg.getExtend());
                        statement.bindLong(12, msg.getTime());
                        statement.bindLong(13, msg.getMsgType());
                        // The boolean is bound as 1 or 0, the same encoding that insert uses.
                        statement.bindLong(14, msg.isRead() ? 1 : 0);
                        statement.bindLong(15, msg.getState());
                        // executeInsert runs the statement with the current bindings, and the same
                        // compiled statement is run again with new values on the next pass.
                        statement.executeInsert();
                    }
                    // Reached only after every row was executed. An exception from any
                    // executeInsert jumps past it to the outer catch, so setSuccessful is called
                    // for all of the batch or none of it.
                    setSuccessful();
                } finally {
                    // Closing in this inner finally releases the compiled statement even when an
                    // insert throws, before the outer finally ends the transaction.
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
     * Reports whether userId already has a row with this mo_id. Only the row count matters, and a
     * null cursor, no match or any exception gives false.
     */
    public boolean exists(int userId, String moId) {
        boolean flag = false;
        Cursor cursor = null;
        try {
            openDatabase();
            // Both conditions are bound as strings, with userId converted by String.valueOf, in
            // the order user_id then mo_id.
            cursor = query(Sql.Builder()
                            .select("mo_id")
                            .from("message_info")
                            .whereEquals("user_id", "mo_id")
                            .build(),
                    String.valueOf(userId),
                    moId);
            if (cursor != null && cursor.getCount() > 0) {
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return flag;
    }

    /**
     * Returns up to size messages of one chat, each turned into a string by toJsonStr. Only mo_id,
     * from, content type, content, url, extend and time are read, plus chatId from the argument,
     * so the other IMMessage fields keep their defaults. The query always fetches the newest rows
     * first, and reverse decides the order of the list.
     */
    public List<String> getMessage(int userId, String chatId, int size, boolean reverse) {
        List<String> mList = new ArrayList<>();
        Cursor cursor = null;
        try {
            openDatabase();
            // The arguments bind in builder order: user_id, chat_id, then size as the limit.
            cursor = query(
                    Sql.Builder()
                            .select("mo_id",
                                    "from_user",
                                    "content_type",
                                    "content",
                                    "url",
                                    "extend",
                                    "time")
                            .from("message_info")
                            .whereEquals("user_id", "chat_id")
                            .orderByDesc("time")
                            .limit()
                            .build(),
                    String.valueOf(userId),
                    chatId,
                    String.valueOf(size));
            // A null cursor leaves the list empty.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    IMMessage msg = new IMMessage();
                    msg.setMoid(cursor.getString(0));
                    msg.setFrom(cursor.getInt(1));
                    msg.setContentType(cursor.getInt(2));
                    msg.setContent(cursor.getString(3));
                    msg.setUrl(cursor.getString(4));
                    msg.setExtend(cursor.getString(5));
                    msg.setTime(cursor.getLong(6));
                    msg.setChatId(chatId);
                    // With reverse true the rows are appended as they arrive, newest first.
                    // Otherwise each row goes to index 0, which flips the order: rows with times
                    // 30, 20, 10 give [30], then [20, 30], then [10, 20, 30], oldest first.
                    if (reverse) {
                        mList.add(msg.toJsonStr());
                    } else {
                        mList.add(0, msg.toJsonStr());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return mList;
    }

    /**
     * Counts one chat's rows with a given msg_type by fetching their mo_id values and taking the
     * cursor's row count. It returns 0 when the cursor is null or the query fails.
     */
    public int getCount(int userId, String chatId, int msgType) {
        int count = 0;
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = query(
                    Sql.Builder()
                            .select("mo_id")
                            .from("message_info")
                            .whereEquals("user_id", "chat_id", "msg_type")
                            .build(),
                    String.valueOf(userId),
                    chatId,
                    String.valueOf(msgType));
            if (cursor != null) {
                // getCount on the cursor gives the number of matched rows, so no row needs to be
                // read.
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
     * Deletes every message of one chat whose msg_type matches, for this user only. The three
     * arguments bind to user_id, chat_id and msg_type in that order.
     */
    public void clearMessage(int userId, String chatId, int msgType) {
        try {
            openDatabase();
            beginTransaction();
            delete(Sql.Builder()
                            .delete("message_info")
                            .whereEquals("user_id", "chat_id", "msg_type")
                            .build(),
                    userId,
                    chatId,
                    String.valueOf(msgType));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * Returns up to size of the newest messages that fromId sent in one chat, newest first.
     */
    public List<IMMessage> getList(int userId, String chatId, int fromId, int size) {
        List<IMMessage> mList = new ArrayList<>();
        Cursor cursor = null;
        try {
            openDatabase();
            // The arguments bind as user_id, chat_id, from_user, then the limit.
            cursor = query(
                    Sql.Builder()
                            .select("mo_id",
                                    "from_type",
                                    "to_type",
                                    "to_user",
                                    "content_type",
                                    "content",
                                    "url",
                                    "extend",
                                    "time",
                                    "msg_type")
                            .from("message_info")
                            .whereEquals("user_id", "chat_id", "from_user")
                            .orderByDesc("time")
                            .limit()
                            .build(),
                    String.valueOf(userId),
                    chatId,
                    String.valueOf(fromId),
                    String.valueOf(size));
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    IMMessage msg = new IMMessage();
                    msg.setMoid(cursor.getString(0));
                    msg.setFromType(cursor.getInt(1));
                    msg.setToType(cursor.getInt(2));
                    msg.setTo(cursor.getString(3));
                    msg.setContentType(cursor.getInt(4));
                    msg.setContent(cursor.getString(5));
                    msg.setUrl(cursor.getString(6));
                    msg.setExtend(cursor.getString(7));
                    msg.setTime(cursor.getLong(8));
                    msg.setMsgType(cursor.getInt(9));
                    // from_user is not selected, but the where clause makes it equal fromId, so
                    // the field is filled from the argument, as chatId is.
                    msg.setFrom(fromId);
                    msg.setChatId(chatId);
                    mList.add(msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return mList;
    }

    /**
     * Works like getList but returns only rows strictly older than time, so passing the time of
     * the oldest message already held loads the next older batch. Rows whose time equals the given
     * value are not returned.
     */
    public List<IMMessage> getLastList(int userId, String chatId, int fromId, int size, long time) {
        List<IMMessage> mList = new ArrayList<>();
        Cursor cursor = null;
        try {
            openDatabase();
            // The arguments bind as user_id, chat_id and from_user, then the time bound for
            // andLess, then the limit, following the order of the builder calls.
            cursor = query(
                    Sql.Builder()
                            .select("mo_id",
                                    "from_type",
                                    "to_type",
                                    "to_user",
                                    "content_type",
                                    "content",
                                    "url",
                                    "extend",
                                    "time",
                                    "msg_type")
                            .from("message_info")
                            .whereEquals("user_id", "chat_id", "from_user")
                            .andLess("time")
                            .orderByDesc("time")
                            .limit()
                            .build(),
                    String.valueOf(userId),
                    chatId,
                    String.valueOf(fromId),
                    String.valueOf(time),
                    String.valueOf(size));
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    IMMessage msg = new IMMessage();
                    msg.setMoid(cursor.getString(0));
                    msg.setFromType(cursor.getInt(1));
                    msg.setToType(cursor.getInt(2));
                    msg.setTo(cursor.getString(3));
                    msg.setContentType(cursor.getInt(4));
                    msg.setContent(cursor.getString(5));
                    msg.setUrl(cursor.getString(6));
                    msg.setExtend(cursor.getString(7));
                    msg.setTime(cursor.getLong(8));
                    msg.setMsgType(cursor.getInt(9));
                    // fromId and chatId come from the arguments because neither column is in the
                    // select list.
                    msg.setFrom(fromId);
                    msg.setChatId(chatId);
                    mList.add(msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return mList;
    }

    /**
     * Loads the newest size messages of a chat with all thirteen selected fields, newest first.
     * getLastPage and getNextPage read the same columns in the same order and add a time bound.
     */
    public List<IMMessage> getPage(int userId, String chatId, int size) {
        List<IMMessage> mList = new ArrayList<>();
        Cursor cursor = null;
        try {
            openDatabase();
            // The arguments bind as user_id, chat_id, then size as the limit.
            cursor = query(
                    Sql.Builder()
                            .select("mo_id",
                                    "from_type",
                                    "from_user",
                                    "to_type",
                                    "to_user",
                                    "content_type",
                                    "content",
                                    "url",
                                    "extend",
                                    "time",
                                    "msg_type",
                                    "read",
                                    "state")
                            .from("message_info")
                            .whereEquals("user_id", "chat_id")
                            .orderByDesc("time")
                            .limit()
                            .build(),
                    String.valueOf(userId),
                    chatId,
                    String.valueOf(size));
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    IMMessage msg = new IMMessage();
                    msg.setMoid(cursor.getString(0));
                    msg.setFromType(cursor.getInt(1));
                    msg.setFrom(cursor.getInt(2));
                    msg.setToType(cursor.getInt(3));
                    msg.setTo(cursor.getString(4));
                    msg.setContentType(cursor.getInt(5));
                    msg.setContent(cursor.getString(6));
                    msg.setUrl(cursor.getString(7));
                    msg.setExtend(cursor.getString(8));
                    msg.setTime(cursor.getLong(9));
                    msg.setMsgType(cursor.getInt(10));
                    // read comes back as an integer, and any positive value counts as read,
                    // matching the 1 or 0 written by insert and updateRead.
                    msg.setRead(cursor.getInt(11) > 0);
                    msg.setState(cursor.getInt(12));
                    msg.setChatId(chatId);
                    mList.add(msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return mList;
    }

    /**
     * Returns up to size messages strictly older than time, newest first. Example: with stored
     * times 50, 40, 30 and 20, time 40 and size 2, the rows returned are 30 then 20.
     */
    public List<IMMessage> getLastPage(int userId, String chatId, int size, long time) {
        List<IMMessage> mList = new ArrayList<>();
        Cursor cursor = null;
        try {
            openDatabase();
            // The time bound is bound before the limit value because andLess is called before
            // limit.
            cursor = query(
                    Sql.Builder()
                            .select("mo_id",
                                    "from_type",
                                    "from_user",
                                    "to_type",
                                    "to_user",
                                    "content_type",
                                    "content",
                                    "url",
                                    "extend",
                                    "time",
                                    "msg_type",
                                    "read",
                                    "state")
                            .from("message_info")
                            .whereEquals("user_id", "chat_id")
                            .andLess("time")
                            .orderByDesc("time")
                            .limit()
                            .build(),
                    String.valueOf(userId),
                    chatId,
                    String.valueOf(time),
                    String.valueOf(size));
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    IMMessage msg = new IMMessage();
                    msg.setMoid(cursor.getString(0));
                    msg.setFromType(cursor.getInt(1));
                    msg.setFrom(cursor.getInt(2));
                    msg.setToType(cursor.getInt(3));
                    msg.setTo(cursor.getString(4));
                    msg.setContentType(cursor.getInt(5));
                    msg.setContent(cursor.getString(6));
                    msg.setUrl(cursor.getString(7));
                    msg.setExtend(cursor.getString(8));
                    msg.setTime(cursor.getLong(9));
                    msg.setMsgType(cursor.getInt(10));
                    msg.setRead(cursor.getInt(11) > 0);
                    msg.setState(cursor.getInt(12));
                    msg.setChatId(chatId);
                    mList.add(msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return mList;
    }

    /**
     * Returns every message of the chat strictly newer than time, newest first, with no limit, so
     * the result can include all messages after that point.
     */
    public List<IMMessage> getNextPage(int userId, String chatId, long time) {
        List<IMMessage> mList = new ArrayList<>();
        Cursor cursor = null;
        try {
            openDatabase();
            // The arguments bind as user_id, chat_id, then the lower time bound for andGreater,
            // with no limit value after them.
            cursor = query(
                    Sql.Builder()
                            .select("mo_id",
                                    "from_type",
                                    "from_user",
                                    "to_type",
                                    "to_user",
                                    "content_type",
                                    "content",
                                    "url",
                                    "extend",
                                    "time",
                                    "msg_type",
                                    "read",
                                    "state")
                            .from("message_info")
                            .whereEquals("user_id", "chat_id")
                            .andGreater("time")
                            .orderByDesc("time")
                            .build(),
                    String.valueOf(userId),
                    chatId,
                    String.valueOf(time));
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    IMMessage msg = new IMMessage();
                    msg.setMoid(cursor.getString(0));
                    msg.setFromType(cursor.getInt(1));
                    msg.setFrom(cursor.getInt(2));
                    msg.setToType(cursor.getInt(3));
                    msg.setTo(cursor.getString(4));
                    msg.setContentType(cursor.getInt(5));
                    msg.setContent(cursor.getString(6));
                    msg.setUrl(cursor.getString(7));
                    msg.setExtend(cursor.getString(8));
                    msg.setTime(cursor.getLong(9));
                    msg.setMsgType(cursor.getInt(10));
                    msg.setRead(cursor.getInt(11) > 0);
                    msg.setState(cursor.getInt(12));
                    msg.setChatId(chatId);
                    mList.add(msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return mList;
    }

    /**
     * Looks up a single message by mo_id for userId and returns it with every selected field, or
     * null when no row matches or the query fails. If several rows matched, only the first is
     * used.
     */
    public IMMessage getItem(int userId, String moId) {
        IMMessage msg = null;
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = query(
                    Sql.Builder()
                            .select("chat_id",
                                    "mo_id",
                                    "from_type",
                                    "from_user",
                                    "to_type",
                                    "to_user",
                                    "content_type",
                                    "content",
                                    "url",
                                    "extend",
                                    "time",
                                    "msg_type",
                                    "read",
                                    "state")
                            .from("message_info")
                            .whereEquals("user_id", "mo_id")
                            .build(),
                    String.valueOf(userId),
                    moId);
            // moveToFirst returns false on an empty result, which leaves msg null.
            if (cursor != null && cursor.moveToFirst()) {
                msg = new IMMessage();
                msg.setChatId(cursor.getString(0));
                msg.setMoid(cursor.getString(1));
                msg.setFromType(cursor.getInt(2));
                msg.setFrom(cursor.getInt(3));
                msg.setToType(cursor.getInt(4));
                msg.setTo(cursor.getString(5));
                msg.setContentType(cursor.getInt(6));
                msg.setContent(cursor.getString(7));
                msg.setUrl(cursor.getString(8));
                msg.setExtend(cursor.getString(9));
                msg.setTime(cursor.getLong(10));
                msg.setMsgType(cursor.getInt(11));
                msg.setRead(cursor.getInt(12) > 0);
                msg.setState(cursor.getInt(13));
                // Overwrites the value read from column 1 with the argument the where clause
                // matched on.
                msg.setMoid(moId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return msg;
    }

    /**
     * Lists the chat's messages whose msg_type is 1, state is at least 6 and content_type is 5 or
     * 3, oldest first. read and state are not selected, so those fields keep their defaults.
     */
    public List<IMMessage> searchMedia(int userId, String chatId) {
        List<IMMessage> mList = new ArrayList<>();
        Cursor cursor = null;
        try {
            openDatabase();
            // The arguments bind in builder order: userId, chatId, msg_type 1, the state lower
            // bound 6, then the two content_type alternatives 5 and 3.
            cursor = query(
                    Sql.Builder()
                            .select("mo_id",
                                    "from_type",
                                    "from_user",
                                    "to_type",
                                    "to_user",
                                    "content_type",
                                    "content",
                                    "url",
                                    "extend",
                                    "time",
                                    "msg_type")
                            .from("message_info")
                            .whereEquals("user_id", "chat_id", "msg_type")
                            .andGreaterEquals("state")
                            .andEqualsOr("content_type", "content_type")
                            .orderByAsc("time")
                            .build(),
                    String.valueOf(userId),
                    chatId,
                    String.valueOf(1),
                    String.valueOf(6),
                    String.valueOf(5),
                    String.valueOf(3));
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    IMMessage msg = new IMMessage();
                    msg.setMoid(cursor.getString(0));
                    msg.setFromType(cursor.getInt(1));
                    msg.setFrom(cursor.getInt(2));
                    msg.setToType(cursor.getInt(3));
                    msg.setTo(cursor.getString(4));
                    msg.setContentType(cursor.getInt(5));
                    msg.setContent(cursor.getString(6));
                    msg.setUrl(cursor.getString(7));
                    msg.setExtend(cursor.getString(8));
                    msg.setTime(cursor.getLong(9));
                    msg.setMsgType(cursor.getInt(10));
                    msg.setChatId(chatId);
                    mList.add(msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return mList;
    }

    /**
     * Works like searchMedia but keeps only content_type 6, with msg_type 1 and state at least 6,
     * oldest first.
     */
    public List<IMMessage> searchLink(int userId, String chatId) {
        List<IMMessage> mList = new ArrayList<>();
        Cursor cursor = null;
        try {
            openDatabase();
            // The five arguments bind to user_id, chat_id, msg_type, content_type and then the
            // state bound, so the two 6 values go to content_type and state respectively.
            cursor = query(
                    Sql.Builder()
                            .select("mo_id",
                                    "from_type",
                                    "from_user",
                                    "to_type",
                                    "to_user",
                                    "content_type",
                                    "content",
                                    "url",
                                    "extend",
                                    "time",
                                    "msg_type")
                            .from("message_info")
                            .whereEquals("user_id", "chat_id", "msg_type", "content_type")
                            .andGreaterEquals("state")
                            .orderByAsc("time")
                            .build(),
                    String.valueOf(userId),
                    chatId,
                    String.valueOf(1),
                    String.valueOf(6),
                    String.valueOf(6));
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    IMMessage msg = new IMMessage();
                    msg.setMoid(cursor.getString(0));
                    msg.setFromType(cursor.getInt(1));
                    msg.setFrom(cursor.getInt(2));
                    msg.setToType(cursor.getInt(3));
                    msg.setTo(cursor.getString(4));
                    msg.setContentType(cursor.getInt(5));
                    msg.setContent(cursor.getString(6));
                    msg.setUrl(cursor.getString(7));
                    msg.setExtend(cursor.getString(8));
                    msg.setTime(cursor.getLong(9));
                    msg.setMsgType(cursor.getInt(10));
                    msg.setChatId(chatId);
                    mList.add(msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return mList;
    }

    /**
     * Finds messages in one chat with msg_type 1 and content_type 1 whose content contains
     * keyword, newest first. msg_type is neither selected nor set on the results.
     */
    public List<IMMessage> searchText(int userId, String chatId, String keyword) {
        List<IMMessage> mList = new ArrayList<>();
        Cursor cursor = null;
        try {
            openDatabase();
            // The keyword is wrapped in percent signs for a substring match. Percent or underscore
            // characters inside keyword act as LIKE wildcards too, and a null keyword becomes the
            // text %null% through string concatenation.
            cursor = query(
                    Sql.Builder()
                            .select("mo_id",
                                    "from_type",
                                    "from_user",
                                    "to_type",
                                    "to_user",
                                    "content_type",
                                    "content",
                                    "url",
                                    "extend",
                                    "time")
                            .from("message_info")
                            .whereEquals("user_id", "chat_id", "msg_type", "content_type")
                            .andLike("content")
                            .orderByDesc("time")
                            .build(),
                    String.valueOf(userId),
                    chatId,
                    String.valueOf(1),
                    String.valueOf(1),
                    "%" + keyword + "%");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    IMMessage msg = new IMMessage();
                    msg.setMoid(cursor.getString(0));
                    msg.setFromType(cursor.getInt(1));
                    msg.setFrom(cursor.getInt(2));
                    msg.setToType(cursor.getInt(3));
                    msg.setTo(cursor.getString(4));
                    msg.setContentType(cursor.getInt(5));
                    msg.setContent(cursor.getString(6));
                    msg.setUrl(cursor.getString(7));
                    msg.setExtend(cursor.getString(8));
                    msg.setTime(cursor.getLong(9));
                    msg.setChatId(chatId);
                    mList.add(msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return mList;
    }

    /**
     * Runs the same text search across every chat of userId. chat_id is selected as column 0
     * because no argument fixes it, so each result carries its own chat.
     */
    public List<IMMessage> searchText(int userId, String keyword) {
        List<IMMessage> mList = new ArrayList<>();
        Cursor cursor = null;
        try {
            openDatabase();
            // The arguments bind as user_id, msg_type 1, content_type 1, then the wrapped keyword
            // for andLike.
            cursor = query(
                    Sql.Builder()
                            .select("chat_id",
                                    "mo_id",
                                    "from_type",
                                    "from_user",
                                    "to_type",
                                    "to_user",
                                    "content_type",
                                    "content",
                                    "url",
                                    "extend",
                                    "time")
                            .from("message_info")
                            .whereEquals("user_id", "msg_type", "content_type")
                            .andLike("content")
                            .orderByDesc("time")
                            .build(),
                    String.valueOf(userId),
                    String.valueOf(1),
                    String.valueOf(1),
                    "%" + keyword + "%");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    IMMessage msg = new IMMessage();
                    msg.setChatId(cursor.getString(0));
                    msg.setMoid(cursor.getString(1));
                    msg.setFromType(cursor.getInt(2));
                    msg.setFrom(cursor.getInt(3));
                    msg.setToType(cursor.getInt(4));
                    msg.setTo(cursor.getString(5));
                    msg.setContentType(cursor.getInt(6));
                    msg.setContent(cursor.getString(7));
                    msg.setUrl(cursor.getString(8));
                    msg.setExtend(cursor.getString(9));
                    msg.setTime(cursor.getLong(10));
                    mList.add(msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return mList;
    }

    /**
     * Returns the time of every message in the chat with the given msg_type, oldest first, as
     * boxed longs.
     */
    public List<Long> getTimeList(int userId, String chatId, int msgType) {
        List<Long> mList = new ArrayList<>();
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = query(
                    Sql.Builder()
                            .select("time")
                            .from("message_info")
                            .whereEquals("user_id", "chat_id", "msg_type")
                            .orderByAsc("time")
                            .build(),
                    String.valueOf(userId),
                    chatId,
                    String.valueOf(msgType));
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    mList.add(cursor.getLong(0));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return mList;
    }

    /**
     * Finds the earliest message at or after time: rows with time at or above the bound are sorted
     * ascending and limited to one. With stored times 10, 20 and 30, time 15 returns the mo_id of
     * the row at 20, and time 31 finds nothing.
     */
    public String getMoId(int userId, String chatId, long time) {
        // A miss or a failure here gives an empty string, unlike getUrl and getLast, which give
        // null.
        String moId = "";
        Cursor cursor = null;
        try {
            openDatabase();
            // The limit is passed as the argument "1" after the time bound.
            cursor = query(
                    Sql.Builder()
                            .select("mo_id")
                            .from("message_info")
                            .whereEquals("user_id", "chat_id")
                            .andGreaterEquals("time")
                            .orderByAsc("time")
                            .limit()
                            .build(),
                    String.valueOf(userId),
                    chatId,
                    String.valueOf(time),
                    "1");
            if (cursor != null && cursor.moveToFirst()) {
                moId = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return moId;
    }

    /**
     * Returns the url of one message, or null when the message is absent, the query fails or the
     * column holds null.
     */
    public String getUrl(int userId, String moId) {
        String url = null;
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = query(
                    Sql.Builder()
                            .select("url")
                            .from("message_info")
                            .whereEquals("user_id", "mo_id")
                            .build(),
                    String.valueOf(userId),
                    moId);
            if (cursor != null && cursor.moveToFirst()) {
                url = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return url;
    }

    /**
     * Returns the mo_id of the newest message in the chat, or null for an empty chat or on
     * failure.
     */
    public String getLast(int userId, String chatId) {
        String moId = null;
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = query(
                    Sql.Builder()
                            .select("mo_id")
                            .from("message_info")
                            .whereEquals("user_id", "chat_id")
                            .orderByDesc("time")
                            .limit()
                            .build(),
                    String.valueOf(userId),
                    chatId,
                    "1");
            // The descending order with a limit of "1" leaves at most one row, the one with the
            // largest time.
            if (cursor != null && cursor.moveToFirst()) {
                moId = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return moId;
    }

    /**
     * Sets the read flag of one message as 1 or 0. The array binds the set value first and then
     * user_id and mo_id, matching the order of set and whereEquals.
     */
    public void updateRead(int userId, String moId, boolean read) {
        try {
            openDatabase();
            beginTransaction();
            update(Sql.Builder()
                            .update("message_info")
                            .set("read")
                            .whereEquals("user_id", "mo_id")
                            .build(),
                    new Object[]{
                            read ? 1 : 0,
                            userId,
                            moId
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * Overwrites the state of one message. The arguments bind as state, then user_id and mo_id.
     */
    public void updateState(int userId, String moId, int state) {
        try {
            openDatabase();
            beginTransaction();
            update(Sql.Builder()
                            .update("message_info")
                            .set("state")
                            .whereEquals("user_id", "mo_id")
                            .build(),
                    new Object[]{
                            state,
                            userId,
                            moId
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * Updates state, url and content of one message in one statement. The array order must stay
     * state, url, content, userId, moId to match the set columns followed by the where columns.
     */
    public void updateMedia(int userId, String moId, String url, String content, int state) {
        try {
            openDatabase();
            beginTransaction();
            update(Sql.Builder()
                            .update("message_info")
                            .set("state", "url", "content")
                            .whereEquals("user_id", "mo_id")
                            .build(),
                    new Object[]{
                            state,
                            url,
                            content,
                            userId,
                            moId
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * Replaces only the url of one message and leaves its state and content as they are.
     */
    public void updateUrl(int userId, String moId, String url) {
        try {
            openDatabase();
            beginTransaction();
            update(Sql.Builder()
                            .update("message_info")
                            .set("url")
                            .whereEquals("user_id", "mo_id")
                            .build(),
                    new Object[]{
                            url,
                            userId,
                            moId
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * Deletes every message of one chat for userId, whatever its msg_type, unlike clearMessage,
     * which deletes one msg_type only.
     */
    public void clearRecord(int userId, String chatId) {
        try {
            openDatabase();
            beginTransaction();
            delete(Sql.Builder()
                            .delete("message_info")
                            .whereEquals("user_id", "chat_id")
                            .build(),
                    userId,
                    chatId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * Deletes a single message. Because chat_id is also a condition, nothing is removed if moId
     * belongs to a different chat.
     */
    public void deleteItem(int userId, String chatId, String moId) {
        try {
            openDatabase();
            beginTransaction();
            delete(Sql.Builder()
                            .delete("message_info")
                            .whereEquals("user_id", "chat_id", "mo_id")
                            .build(),
                    userId,
                    chatId,
                    moId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * Removes the messages of every user except userId and keeps that user's history, since
     * whereNotEquals makes the condition user_id not equal to the argument.
     */
    @Override
    public void clearCache(int userId) {
        try {
            openDatabase();
            beginTransaction();
            delete(Sql.Builder()
                            .delete("message_info")
                            .whereNotEquals("user_id")
                            .build(),
                    userId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * Removes all messages belonging to userId and leaves other users' rows.
     */
    @Override
    public void clearAll(int userId) {
        try {
            openDatabase();
            beginTransaction();
            delete(Sql.Builder()
                            .delete("message_info")
                            .whereEquals("user_id")
                            .build(),
                    userId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * Empties the whole table for all users, because the delete has no where clause.
     */
    @Override
    public void clearAll() {
        try {
            openDatabase();
            beginTransaction();
            delete(Sql.Builder()
                    .delete("message_info")
                    .build());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }
}
