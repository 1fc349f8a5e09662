/*
 * Reads and writes key/value settings in the system_info table through one shared, lazily created
 * manager. Each row holds an integer k_key, a v_value and an extend field. Writes run inside a
 * transaction. Reads return a column from the first matching row, or null when nothing matches or
 * an error has been printed.
 */
package com.zennono.hula.core.db.mgt;

import com.zennono.hula.core.db.Sql;

import net.sqlcipher.Cursor;

public class SystemDBManager extends DBManager {

	/**
	 * The instance is created once, on the first getInstance call, when this holder class is
	 * initialized.
	 */
	private static class Holder {
		private static final SystemDBManager INSTANCE = new SystemDBManager();
	}

	private SystemDBManager() {
	}

	public static SystemDBManager getInstance() {
		return Holder.INSTANCE;
	}

	public void update(int key, String value) {
		// Passes an empty string for extend, so this call also overwrites any extend already
		// stored for the key.
		update(key, value, "");
	}

	public void update(int key, String value, String extend) {
		try {
			openDatabase();
			beginTransaction();
			// 更新数据
			String sql = Sql.Builder().update("system_info").set("v_value", "extend").whereEquals("k_key").build();
			// Bind order is the two set columns (value, extend) and then the where key. An UPDATE
			// on a key with no row changes nothing, unlike insertOrUpdate.
			update(sql, value, extend, key);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction();
			closeDatabase();
		}
	}

	public void insertOrUpdate(int key, String value) {
		try {
			openDatabase();
			beginTransaction();
			// 更新数据
			String sql = Sql.Builder().insertOrReplace("system_info").values("k_key", "v_value", "extend").build();
			// insertOrReplace writes the whole row, so extend is reset to an empty string even
			// when a row for the key already existed.
			insert(sql, key, value, "");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction();
			closeDatabase();
		}
	}

	/**
	 * Get the value stored for the given key
	 * 
	 */
	public String getValue(int key) {
		Cursor cursor = null;
		try {
			openDatabase();
			String value = null;
			String sql = Sql.Builder().select("v_value").from("system_info").whereEquals("k_key").build();
			// The integer key is passed as a string because the query takes string bind arguments.
			cursor = query(sql, String.valueOf(key));
			if (cursor != null && cursor.moveToFirst()) {
				value = cursor.getString(0);
			}
			return value;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
			closeDatabase();
		}
		return null;
	}

	/**
	 * Get the extend field stored for the given key
	 * 
	 */
	public String getExtend(int key) {
		Cursor cursor = null;
		try {
			openDatabase();
			String value = null;
			String sql = Sql.Builder().select("extend").from("system_info").whereEquals("k_key").build();
			// The query matches the same way as getValue but reads the extend column. It returns
			// null when the key has no row.
			cursor = query(sql, String.valueOf(key));
			if (cursor != null && cursor.moveToFirst()) {
				value = cursor.getString(0);
			}
			return value;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
			closeDatabase();
		}
		return null;
	}

	@Override
	public void clearAll(int key) {

	}

	@Override
	public void clearCache(int key) {

	}

	/**
	 * clear all
	 */
	@Override
	public void clearAll() {
		try {
			openDatabase();
			beginTransaction();
			String sql = Sql.Builder().delete("system_info").build();
			delete(sql);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction();
			closeDatabase();
		}
	}

}
