/*
 * Mirrors the tag store for theme_info: clearAll empties the table, insertList writes a batch
 * inside one transaction, getList returns state-1 themes in sort order, and getItem looks up one
 * theme by tid. Each data method opens and closes the database itself, and exceptions are printed
 * and swallowed.
 */
package com.zennono.hula.core.db.mgt;

import com.zennono.hula.core.db.Sql;
import com.zennono.hula.core.db.model.LiveTheme;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteStatement;

public class ThemeDBManager extends DBManager {
	ThemeDBManager() {

	}

	/**
	 * Same lazy Holder pattern: the instance is built when getInstance first touches Holder.
	 */
	public static synchronized ThemeDBManager getInstance() {
		return Holder.INSTANCE;
	}

	@Override
	public void clearAll() {
		try {
			openDatabase();
			beginTransaction();
			delete(Sql.Builder().delete("theme_info").build());
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			endTransaction();
			closeDatabase();
		}
	}

	public void insertList(List<LiveTheme> list) {
		try {
			openDatabase();
			beginTransaction();
			// Eleven placeholders, bound by position in the order listed; t_sort is 9 and t_params
			// 10, which the binds below must match.
			SQLiteStatement sqlLiteStatement = getStatement(Sql.Builder().insertOrReplace("theme_info")
					.values("tid", "t_type", "t_name", "t_icon", "t_price", "t_title", "t_desc", "t_extend",
							"t_sort", "t_params", "t_state").build());
			if (sqlLiteStatement != null) {
				try {
					for (LiveTheme theme : list) {
						sqlLiteStatement.bindLong(1, theme.getTid());
						sqlLiteStatement.bindLong(2, theme.getType());
						bindString(sqlLiteStatement, 3, theme.getName());
						bindString(sqlLiteStatement, 4, theme.getIcon());
						bindString(sqlLiteStatement, 5, theme.getPrice());
						bindString(sqlLiteStatement, 6, theme.getTitle());
						bindString(sqlLiteStatement, 7, theme.getDesc());
						bindString(sqlLiteStatement, 8, theme.getExtend());
						sqlLiteStatement.bindLong(9, theme.getSort());
						bindString(sqlLiteStatement, 10, theme.getParams());
						sqlLiteStatement.bindLong(11, theme.getState());
						sqlLiteStatement.executeInsert();
					}
					// Skipped if any insert throws, since the catch jumps straight to
					// endTransaction.
					setSuccessful();
				} finally {
					// Closed before the outer finally ends the transaction and closes the
					// database.
					sqlLiteStatement.close();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			endTransaction();
			closeDatabase();
		}
	}

	public List<LiveTheme> getList() {
		List<LiveTheme> list = new ArrayList<LiveTheme>();
		Cursor cursor = null;
		try {
			openDatabase();
			// Returns an empty list, never null, when nothing matches or the query fails.
			cursor = query(Sql.Builder().select("tid", "t_type", "t_name", "t_icon", "t_price", "t_title",
							"t_desc", "t_extend", "t_sort", "t_params", "t_state").from("theme_info")
					.whereEquals("t_state").orderByAsc("t_sort").build(), "1");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					LiveTheme theme = new LiveTheme();
					// Cursor indexes follow the select list: 0 is tid through 10 is t_state.
					theme.setTid(cursor.getInt(0));
					theme.setType(cursor.getInt(1));
					theme.setName(cursor.getString(2));
					theme.setIcon(cursor.getString(3));
					theme.setPrice(cursor.getString(4));
					theme.setTitle(cursor.getString(5));
					theme.setDesc(cursor.getString(6));
					theme.setExtend(cursor.getString(7));
					theme.setSort(cursor.getInt(8));
					theme.setParams(cursor.getString(9));
					theme.setState(cursor.getInt(10));
					list.add(theme);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			closeCursor(cursor);
			closeDatabase();
		}
		return list;
	}

	/**
	 * Returns null when no row has this tid or the query fails.
	 */
	public LiveTheme getItem(int tid) {
		LiveTheme theme = null;
		Cursor cursor = null;
		try {
			openDatabase();
			cursor = query(Sql.Builder().select("tid", "t_type", "t_name", "t_icon", "t_price", "t_title",
							"t_desc", "t_extend", "t_sort", "t_params", "t_state").from("theme_info")
					.whereEquals("tid").orderByAsc("t_sort").build(), String.valueOf(tid));
			if (cursor != null && cursor.moveToFirst()) {
				theme = new LiveTheme();
				theme.setTid(cursor.getInt(0));
				theme.setType(cursor.getInt(1));
				theme.setName(cursor.getString(2));
				theme.setIcon(cursor.getString(3));
				theme.setPrice(cursor.getString(4));
				theme.setTitle(cursor.getString(5));
				theme.setDesc(cursor.getString(6));
				theme.setExtend(cursor.getString(7));
				theme.setSort(cursor.getInt(8));
				theme.setParams(cursor.getString(9));
				theme.setState(cursor.getInt(10));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			closeCursor(cursor);
			closeDatabase();
		}
		return theme;
	}

	private static class Holder {
		private static final ThemeDBManager INSTANCE = new ThemeDBManager();
	}
}
