package com.zennono.hula.core.db.mgt;

import com.zennono.hula.core.db.Sql;
import com.zennono.hula.core.db.model.Chat;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;

/**
 * 消息历史会话管理
 */
public class IMChatDBManager extends DBManager {

    private IMChatDBManager() {
    }

    private static class Holder {
        private static final IMChatDBManager INSTANCE = new IMChatDBManager();
    }

    public static IMChatDBManager getInstance() {
        return IMChatDBManager.Holder.INSTANCE;
    }

    public List<Chat> getChatList(int user_id) {
        List<Chat> result = new ArrayList();
        Cursor cursor = null;
        try {
            openDatabase();
            String sql = Sql.Builder().select("cid", "chat_type")
                    .from("chat_info2")
                    .whereEquals("user_id", "state")
                    .andEqualsOr("chat_type", "chat_type")
                    .orderByDesc("sort_key").build();
            cursor = query(sql, String.valueOf(user_id), String.valueOf(0), String.valueOf(1), String.valueOf(2));
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Chat chat = new Chat();
                    chat.setChatId(cursor.getString(0));
                    chat.setChatType(cursor.getInt(1));
                    result.add(chat);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return result;
    }

    public List<String> getGroupList(int user_id) {
        List<String> result = new ArrayList();
        Cursor cursor = null;
        try {
            openDatabase();
            String sql = Sql.Builder().select("cid")
                    .from("chat_info2")
                    .whereEquals("user_id", "state", "chat_type")
                    .orderByDesc("sort_key").build();
            cursor = query(sql, String.valueOf(user_id), String.valueOf(0), String.valueOf(2));
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String groupId = cursor.getString(0);
                    result.add(groupId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return result;
    }

    public List<Chat> getList(int user_id) {
        List<Chat> result = new ArrayList();
        Cursor cursor = null;
        try {
            openDatabase();
            String sql = Sql.Builder().select("cid", "chat_type", "mid", "new_count", "sort_key", "top", "state")
                    .from("chat_info2")
                    .whereEquals("user_id")
                    .orderByDesc("sort_key").build();
            cursor = query(sql, String.valueOf(user_id));
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Chat chat = new Chat();
                    chat.setChatId(cursor.getString(0));
                    chat.setChatType(cursor.getInt(1));
                    chat.setMoId(cursor.getString(2));
                    chat.setUnreadCount(cursor.getInt(3));
                    chat.setSortKey(cursor.getLong(4));
                    chat.setTop(cursor.getLong(5));
                    chat.setState(cursor.getInt(6));
                    result.add(chat);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return result;
    }

    public Chat getItem(int user_id, String cid) {

        if (cid == null) {
            return null;
        }

        Chat chat = null;
        Cursor cursor = null;
        try {
            openDatabase();
            String sql = Sql.Builder().select("chat_type", "mid", "new_count", "sort_key", "top", "state")
                    .from("chat_info2")
                    .whereEquals("user_id", "cid").build();
            cursor = query(sql, String.valueOf(user_id), cid);
            if (cursor != null && cursor.moveToFirst()) {
                chat = new Chat();
                chat.setChatId(cid);
                chat.setChatType(cursor.getInt(0));
                chat.setMoId(cursor.getString(1));
                chat.setUnreadCount(cursor.getInt(2));
                chat.setSortKey(cursor.getLong(3));
                chat.setTop(cursor.getLong(4));
                chat.setState(cursor.getInt(5));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return chat;
    }

    public int getChatType(int user_id, String cid) {
        int result = 0;
        Cursor cursor = null;
        try {
            openDatabase();
            String sql = Sql.Builder().select("chat_type")
                    .from("chat_info2")
                    .whereEquals("user_id", "cid").build();
            cursor = query(sql, String.valueOf(user_id), cid);
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return result;
    }

    public int getUnreadCount(int user_id, String cid) {
        int result = 0;
        if (cid == null) {
            return 0;
        }
        Cursor cursor = null;
        try {
            openDatabase();
            String sql = Sql.Builder().select("new_count")
                    .from("chat_info2")
                    .whereEquals("user_id", "cid").build();
            cursor = query(sql, String.valueOf(user_id), cid);
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return result;
    }

    public long getTop(int user_id, String cid) {
        long result = 0;
        if (cid == null) {
            return 0;
        }
        Cursor cursor = null;
        try {
            openDatabase();
            String sql = Sql.Builder().select("top")
                    .from("chat_info2")
                    .whereEquals("user_id", "cid").build();
            cursor = query(sql, String.valueOf(user_id), cid);
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getLong(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return result;
    }

    public void insertItem(int user_id, Chat chat, int unreadCount) {
        try {
            openDatabase();
            beginTransaction();
            String sql = Sql.Builder().insert("chat_info2")
                    .values("user_id", "cid", "chat_type", "mid", "new_count", "sort_key", "top", "state").build();
            insert(sql, user_id, chat.getChatId(), chat.getChatType(), chat.getMoId(), unreadCount, chat.getSortKey(), chat.getTop(), chat.getState());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    public void insertOrUpdate(int user_id, Chat chat, int unreadCount) {
        try {
            openDatabase();
            beginTransaction();
            String sql = Sql.Builder().insertOrReplace("chat_info2")
                    .values("user_id", "cid", "chat_type", "mid", "new_count", "sort_key", "top", "state").build();
            insert(sql, user_id, chat.getChatId(), chat.getChatType(), chat.getMoId(), unreadCount, chat.getSortKey(), chat.getTop(), chat.getState());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    public boolean exists(int user_id, String cid) {
        boolean result = false;
        if (cid == null) {
            return false;
        }
        Cursor cursor = null;
        try {
            openDatabase();
            String sql = Sql.Builder().select("cid")
                    .from("chat_info2")
                    .whereEquals("user_id", "cid").build();
            cursor = query(sql, String.valueOf(user_id), cid);
            if (cursor != null) {
                result = cursor.getCount() > 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return result;
    }

    public void updateItem(int user_id, Chat chat) {
        try {
            openDatabase();
            beginTransaction();
            String sql = Sql.Builder().update("chat_info2")
                    .set("mid", "new_count", "sort_key", "state")
                    .whereEquals("user_id", "cid", "chat_type").build();
            update(sql, chat.getMoId(), chat.getUnreadCount(), chat.getSortKey(), chat.getState(), user_id, chat.getChatId(), chat.getChatType());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    public void updateMessage(int user_id, String cid, String moId, double sortKey) {
        try {
            openDatabase();
            beginTransaction();
            String sql = Sql.Builder().update("chat_info2")
                    .set("mid", "sort_key")
                    .whereEquals("user_id", "cid").build();
            update(sql, moId, sortKey, user_id, cid);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    public void updateMessage(int user_id, String cid, String moId) {
        try {
            openDatabase();
            beginTransaction();
            String sql = Sql.Builder().update("chat_info2")
                    .set("mid")
                    .whereEquals("user_id", "cid").build();
            update(sql, moId, user_id, cid);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    public void updateUnreadCount(int user_id, String cid, int unreadCount) {
        try {
            openDatabase();
            beginTransaction();
            String sql = Sql.Builder().update("chat_info2")
                    .set("new_count")
                    .whereEquals("user_id", "cid").build();
            update(sql, unreadCount, user_id, cid);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    public void updateTop(int user_id, String cid, long top) {
        try {
            openDatabase();
            beginTransaction();
            String sql = Sql.Builder().update("chat_info2")
                    .set("top")
                    .whereEquals("user_id", "cid").build();
            update(sql, top, user_id, cid);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    public void updateState(int user_id, String cid, int state) {
        try {
            openDatabase();
            beginTransaction();
            String sql = Sql.Builder().update("chat_info2")
                    .set("state")
                    .whereEquals("user_id", "cid").build();
            update(sql, state, user_id, cid);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    public void deleteChat(int user_id, String cid) {
        try {
            openDatabase();
            beginTransaction();
            String sql = Sql.Builder().delete("chat_info2")
                    .whereEquals("user_id", "cid").build();
            delete(sql, user_id, cid);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    public int getUnreadCount(int user_id) {
        int res = 0;
        Cursor cursor = null;
        try {
            openDatabase();
            String sql = Sql.Builder().select("new_count")
                    .from("chat_info2")
                    .whereEquals("user_id", "state").build();
            cursor = query(sql, String.valueOf(user_id), String.valueOf(0));
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int count = cursor.getInt(0);
                    if (count > 0) {
                        res = res + count;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return res;
    }

    @Override
    public void clearCache(int user_id) {
        try {
            openDatabase();
            beginTransaction();
            String sql = Sql.Builder().delete("chat_info2")
                    .whereNotEquals("user_id").build();
            delete(sql, user_id);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    @Override
    public void clearAll(int user_id) {
        try {
            openDatabase();
            beginTransaction();
            String sql = Sql.Builder().delete("chat_info2")
                    .whereEquals("user_id").build();
            delete(sql, user_id);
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
            String sql = Sql.Builder().delete("chat_info2")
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
