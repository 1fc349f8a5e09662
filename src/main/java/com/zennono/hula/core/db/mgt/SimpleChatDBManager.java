/*
 * Stores and reads per-user chat records in the simple_chat_info table through one shared manager
 * reached by getInstance. Each method opens the database, runs one statement built with
 * Sql.Builder, and closes the database in a finally block. Writes also wrap their statement in
 * begin and end transaction calls. Lookups match on the pair of user id and chat id. Errors are
 * printed rather than thrown, so callers see null or no effect instead of an exception.
 */
package com.zennono.hula.core.db.mgt;

import com.zennono.hula.core.db.Sql;
import com.zennono.hula.core.db.model.SimpleChat;

import net.sqlcipher.Cursor;

/**
 * A simple chat database manager
 * 
 */
public class SimpleChatDBManager extends DBManager {

	/**
	 * The holder class is initialized on the first getInstance call, so the single instance is
	 * created lazily and only once, under JVM class-initialization rules.
	 */
	private static class Holder {
		private static final SimpleChatDBManager INSTANCE = new SimpleChatDBManager();
	}

	private SimpleChatDBManager() {
	}

	public static SimpleChatDBManager getInstance() {
		return Holder.INSTANCE;
	}

	public void insert(int uid, SimpleChat simpleChat) {
		try {
			openDatabase();
			beginTransaction();
			// 插入数据
			String sql = Sql.Builder().insertOrIgnore("simple_chat_info")
					.values("user_id", "cid", "type", "icon", "title", "content", "extend")
					.build();
			// Arguments follow the column order given to values(). With insertOrIgnore, a row that
			// conflicts with an existing key is skipped rather than overwritten.
			insert(sql, uid, simpleChat.getChatId(), simpleChat.getChatType(), simpleChat.getIcon(), simpleChat.getTitle(), simpleChat.getContent(),
					simpleChat.getExtend());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction();
			closeDatabase();
		}
	}

	public SimpleChat getItem(int uid, String chatId) {
		Cursor cursor = null;
		SimpleChat simpleChat = null;
		try {
			openDatabase();
			String sql = Sql.Builder().select("type", "icon", "title", "content", "extend")
					.from("simple_chat_info").whereEquals("user_id", "cid").build();
			// The uid is passed as a string because the query takes its bind arguments as strings.
			// The two values fill user_id and cid, in that order.
			cursor = query(sql, String.valueOf(uid), chatId);
			if (cursor != null && cursor.moveToFirst()) {
				simpleChat = new SimpleChat();
				simpleChat.setChatId(chatId);
				// Column indexes follow the select list: 0 type, 1 icon, 2 title, 3 content, 4
				// extend. chatId is copied from the argument because cid is not selected.
				simpleChat.setChatType(cursor.getInt(0));
				simpleChat.setIcon(cursor.getString(1));
				simpleChat.setTitle(cursor.getString(2));
				simpleChat.setContent(cursor.getString(3));
				simpleChat.setExtend(cursor.getString(4));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
			closeDatabase();
		}
		return simpleChat;
	}

	public String getExtend(int uid, String chatId) {
		Cursor cursor = null;
		try {
			openDatabase();
			String extend = null;
			String sql = Sql.Builder().select("extend").from("simple_chat_info").whereEquals("user_id", "cid").build();
			cursor = query(sql, String.valueOf(uid), chatId);
			if (cursor != null && cursor.moveToFirst()) {
				extend = cursor.getString(0);
			}
			// The finally block runs before this value reaches the caller, so the cursor and
			// database are closed first. The null below is reached only after an exception.
			return extend;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
			closeDatabase();
		}
		return null;
	}

	/**
	 * Clear all chat information of the given user
	 */
	@Override
	public void clearAll(int uid) {
		try {
			openDatabase();
			beginTransaction();
			// Delete all chat messages
			String sql = Sql.Builder().delete("simple_chat_info").whereEquals("user_id").build();
			// Only this user's rows are removed; other users' chats stay.
			delete(sql, uid);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction();
			closeDatabase();
		}
	}

	@Override
	public void clearCache(int uid) {

	}

	/**
	 * Clear all chat information in the table
	 */
	@Override
	public void clearAll() {
		try {
			openDatabase();
			beginTransaction();
			String sql = Sql.Builder().delete("simple_chat_info").build();
			delete(sql);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction();
			closeDatabase();
		}
	}
}
