/*
 * Stores and reads per-chat settings for each user in the chat_setting_info table, where rows are
 * keyed by the pair user_id and chat_id. A lazily created singleton serves every caller. Each
 * method opens the database, builds its SQL with the Sql builder and runs it through the inherited
 * DBManager helpers. Resources are then released in a finally block, and writes also begin and end
 * a transaction around their single statement. Exceptions are printed and swallowed, so a failed
 * read returns the method's default and a failed write changes nothing without telling the caller.
 * The update methods only affect a row that already matches both keys, so insertOrIgnore is the
 * call that creates one.
 */
package com.zennono.hula.core.db.mgt;

import com.zennono.hula.core.db.Sql;
import com.zennono.hula.core.db.model.ChatSetting;

import net.sqlcipher.Cursor;

public class ChatSettingDBManager extends DBManager {

    /**
     * Initialization-on-demand holder: the JVM loads this nested class, and so builds INSTANCE,
     * only on the first getInstance call, and class initialization makes that creation thread-safe
     * without explicit locking.
     */
    private static class Holder {
        private static final ChatSettingDBManager INSTANCE = new ChatSettingDBManager();
    }

    public static ChatSettingDBManager getInstance() {
        return Holder.INSTANCE;
    }


    /**
     * Private, so getInstance is the only way to obtain a manager.
     */
    private ChatSettingDBManager() {

    }

    /**
     * Inserts a row holding just the two keys and leaves the other columns at whatever the table
     * defaults to. With SQLite's INSERT OR IGNORE, an insert that hits a constraint conflict is
     * skipped rather than raising an error, so an existing row and its settings survive a repeated
     * call.
     */
    public void insertOrIgnore(int userId, String chatId) {
        try {
            openDatabase();
            beginTransaction();
            String sql = Sql.Builder().insertOrIgnore("chat_setting_info").values("user_id", "chat_id").build();
            insert(sql, userId, chatId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    public boolean isDnd(int userId, String chatId) {
        boolean result = false;
        Cursor cursor = null;
        try {
            openDatabase();
            String sql = Sql.Builder().select("dnd").from("chat_setting_info").whereEquals("user_id", "chat_id").build();
            // Query arguments are strings, so userId is converted. The order user id then chat id
            // must follow the column order given to whereEquals.
            cursor = query(sql, String.valueOf(userId), chatId);
            if (cursor != null && cursor.moveToFirst()) {
                // The flag is stored as an integer, and only a positive value counts as true. For
                // example, 1 gives true, while 0, a negative value or a missing row gives false.
                result = cursor.getInt(0) > 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return result;
    }

    /**
     * Follows the same pattern as isDnd but reads the keep column, returning false when there is
     * no row or the query fails.
     */
    public boolean isKeep(int userId, String chatId) {
        boolean result = false;
        Cursor cursor = null;
        try {
            openDatabase();
            String sql = Sql.Builder().select("keep").from("chat_setting_info").whereEquals("user_id", "chat_id").build();
            cursor = query(sql, String.valueOf(userId), chatId);
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getInt(0) > 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return result;
    }

    public String getAlias(int userId, String chatId) {
        // Defaults to an empty string, which is what the caller gets when no row exists or the
        // query throws.
        String alias = "";
        Cursor cursor = null;
        try {
            openDatabase();
            String sql = Sql.Builder().select("alias").from("chat_setting_info").whereEquals("user_id", "chat_id").build();
            cursor = query(sql, String.valueOf(userId), chatId);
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

    public String getNotice(int userId, String chatId) {
        // Like getAlias, this falls back to an empty string when there is no row.
        String notice = "";
        Cursor cursor = null;
        try {
            openDatabase();
            String sql = Sql.Builder().select("notice").from("chat_setting_info").whereEquals("user_id", "chat_id").build();
            cursor = query(sql, String.valueOf(userId), chatId);
            if (cursor != null && cursor.moveToFirst()) {
                notice = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return notice;
    }

    public boolean isShowMemberName(int userId, String chatId) {
        boolean result = false;
        Cursor cursor = null;
        try {
            openDatabase();
            String sql = Sql.Builder().select("show_member_name").from("chat_setting_info").whereEquals("user_id", "chat_id").build();
            cursor = query(sql, String.valueOf(userId), chatId);
            if (cursor != null && cursor.moveToFirst()) {
                // Uses the same positive-means-true rule as isDnd. updateShowName writes 1 or 0
                // into this column.
                result = cursor.getInt(0) > 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return result;
    }

    public String getBackground(int userId, String chatId) {
        // Unlike alias and notice, the fallback here is null, so callers must handle null for a
        // missing row or a failed query.
        String background = null;
        Cursor cursor = null;
        try {
            openDatabase();
            String sql = Sql.Builder().select("background").from("chat_setting_info").whereEquals("user_id", "chat_id").build();
            cursor = query(sql, String.valueOf(userId), chatId);
            if (cursor != null && cursor.moveToFirst()) {
                background = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return background;
    }

    public void updateKeep(int userId, String chatId, boolean keep) {
        try {
            openDatabase();
            beginTransaction();
            String sql = Sql.Builder().update("chat_setting_info").set("keep").whereEquals("user_id", "chat_id").build();
            // Arguments are bound in placeholder order: first the new value for the set column,
            // then user id and chat id for the where clause.
            update(sql, keep, userId, chatId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    public void updateBackground(int userId, String chatId, String background) {
        try {
            openDatabase();
            beginTransaction();
            String sql = Sql.Builder().update("chat_setting_info").set("background").whereEquals("user_id", "chat_id").build();
            update(sql, background, userId, chatId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * Writes the int straight into the dnd column. isDnd later reports any positive value, for
     * example 1 or 2, as true.
     */
    public void updateMute(int userId, String chatId, int mute) {
        try {
            openDatabase();
            beginTransaction();
            String sql = Sql.Builder().update("chat_setting_info").set("dnd").whereEquals("user_id", "chat_id").build();
            update(sql, mute, userId, chatId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    public void updateAlias(int userId, String chatId, String alias) {
        try {
            openDatabase();
            beginTransaction();
            String sql = Sql.Builder().update("chat_setting_info").set("alias").whereEquals("user_id", "chat_id").build();
            update(sql, alias, userId, chatId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    public void updateShowName(int userId, String chatId, boolean show) {
        try {
            openDatabase();
            beginTransaction();
            String sql = Sql.Builder().update("chat_setting_info").set("show_member_name").whereEquals("user_id", "chat_id").build();
            // The boolean is mapped to 1 or 0 before binding, matching what isShowMemberName reads
            // back.
            update(sql, show ? 1 : 0, userId, chatId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    public void updateNotice(int userId, String chatId, String notice) {
        // A null notice returns before any database access, so null cannot clear a notice. Passing
        // an empty string stores an empty value instead.
        if (notice == null) {
            return;
        }
        try {
            openDatabase();
            beginTransaction();
            String sql = Sql.Builder().update("chat_setting_info").set("notice").whereEquals("user_id", "chat_id").build();
            update(sql, notice, userId, chatId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    public void updateSetting(int userId, String chatId, ChatSetting setting) {
        if (setting == null) {
            return;
        }
        try {
            openDatabase();
            beginTransaction();
            // Sets three columns in one statement inside one transaction. The bound values must
            // follow the order alias, dnd, keep and then the two keys. keep is converted to 1 or 0
            // first.
            String sql = Sql.Builder().update("chat_setting_info").set("alias", "dnd", "keep").whereEquals("user_id", "chat_id").build();
            update(sql, setting.getAlias(), setting.getMute(), setting.isKeep() ? 1 : 0, userId, chatId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    @Override
    public void clearCache(int userId) {
        // The userId is not used: this calls the no-argument clearAll, which removes settings rows
        // for every user, not only this one.
        clearAll();
    }

    @Override
    public void clearAll(int userId) {
        try {
            openDatabase();
            beginTransaction();
            // Filters on user_id alone, so every chat setting of that one user is deleted.
            String sql = Sql.Builder().delete("chat_setting_info").whereEquals("user_id").build();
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
            // No where clause is added, so every row in the table is deleted regardless of user or
            // chat.
            String sql = Sql.Builder().delete("chat_setting_info").build();
            delete(sql);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }
}
