/*
 * Keeps VIP plans in vip_info: a batch writer, whole-row and single-column lookups by vid, and a
 * list of vids above zero. Each data method opens and closes the database itself inside
 * try/finally and prints and swallows exceptions; lookups fall back to null, zero or an empty
 * list, so a missing row and a failed query look alike to callers.
 */
package com.zennono.hula.core.db.mgt;

import com.zennono.hula.core.db.Sql;
import com.zennono.hula.core.db.model.Vip;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteStatement;

public class VipDBManager extends DBManager {
	VipDBManager() {

	}

	/**
	 * The instance comes from the lazily loaded Holder, created on first call.
	 */
	public static synchronized VipDBManager getInstance() {
		return Holder.INSTANCE;
	}

	@Override
	public void clearAll() {
		try {
			openDatabase();
			beginTransaction();
			delete(Sql.Builder().delete("vip_info").build());
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			endTransaction();
			closeDatabase();
		}
	}

	public void insetList(List<Vip> vips) {
		try {
			openDatabase();
			beginTransaction();
			// Ten placeholders bound by position; vid, level, duration and state take bindLong
			// while the text columns go through bindString.
			SQLiteStatement sqLiteStatement = getStatement(Sql.Builder().insertOrReplace("vip_info").values("vid", "v_name", "v_level", "v_permission", "v_price",
					"v_duration", "v_icon", "v_desc", "v_params", "v_state").build());
			if (sqLiteStatement != null) {
				try {
					for (Vip vip : vips) {
						sqLiteStatement.bindLong(1, vip.getVid());
						bindString(sqLiteStatement, 2, vip.getName());
						sqLiteStatement.bindLong(3, vip.getLevel());
						bindString(sqLiteStatement, 4, vip.getPermission());
						bindString(sqLiteStatement, 5, vip.getPrice());
						sqLiteStatement.bindLong(6, vip.getDuration());
						bindString(sqLiteStatement, 7, vip.getIcon());
						bindString(sqLiteStatement, 8, vip.getDesc());
						bindString(sqLiteStatement, 9, vip.getParams());
						sqLiteStatement.bindLong(10, vip.getState());
						sqLiteStatement.executeInsert();
					}
					// Only reached after every plan inserted, so an exception part way skips it
					// before endTransaction.
					setSuccessful();
				} finally {
					sqLiteStatement.close();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			endTransaction();
			closeDatabase();
		}
	}

	/**
	 * Returns the v_permission text of the first row with this vid, or null when none exists.
	 */
	public String getPermission(int vid) {
		Cursor cursor = null;
		String permission = null;
		try {
			openDatabase();
			cursor = query(Sql.Builder().select("v_permission").from("vip_info").whereEquals("vid").build(), String.valueOf(vid));
			if (cursor != null && cursor.moveToFirst()) {
				permission = cursor.getString(0);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			closeCursor(cursor);
			closeDatabase();
		}
		return permission;
	}

	/**
	 * Same lookup shape as getPermission, reading v_price as text.
	 */
	public String getPrice(int vid) {
		Cursor cursor = null;
		String price = null;
		try {
			openDatabase();
			cursor = query(Sql.Builder().select("v_price").from("vip_info").whereEquals("vid").build(), String.valueOf(vid));
			if (cursor != null && cursor.moveToFirst()) {
				price = cursor.getString(0);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			closeCursor(cursor);
			closeDatabase();
		}
		return price;
	}

	public int getDuration(int vid) {
		Cursor cursor = null;
		// Defaults to 0, so a plan with no row and a plan stored with duration 0 both return 0.
		int duration = 0;
		try {
			openDatabase();
			cursor = query(Sql.Builder().select("v_duration").from("vip_info").whereEquals("vid").build(), String.valueOf(vid));
			if (cursor != null && cursor.moveToFirst()) {
				duration = cursor.getInt(0);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			closeCursor(cursor);
			closeDatabase();
		}
		return duration;
	}

	/**
	 * Reads all ten columns into a new Vip; indexes 0 to 9 follow the select list. Returns null
	 * when vid has no row.
	 */
	public Vip getItem(int vid) {
		Cursor cursor = null;
		Vip vip = null;
		try {
			openDatabase();
			cursor = query(Sql.Builder().select("vid", "v_name", "v_level", "v_permission", "v_price", "v_duration",
					"v_icon", "v_desc", "v_params", "v_state").from("vip_info").whereEquals("vid").build(), String.valueOf(vid));
			if (cursor != null && cursor.moveToFirst()) {
				vip = new Vip();
				vip.setVid(cursor.getInt(0));
				vip.setName(cursor.getString(1));
				vip.setLevel(cursor.getInt(2));
				vip.setPermission(cursor.getString(3));
				vip.setPrice(cursor.getString(4));
				vip.setDuration(cursor.getInt(5));
				vip.setIcon(cursor.getString(6));
				vip.setDesc(cursor.getString(7));
				vip.setParams(cursor.getString(8));
				vip.setState(cursor.getInt(9));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			closeCursor(cursor);
			closeDatabase();
		}
		return vip;
	}

	public List<Integer> getList() {
		List<Integer> list = new ArrayList<Integer>();
		Cursor cursor = null;
		try {
			openDatabase();
			// "0" binds to the whereGreater placeholder, so only vids above zero are collected;
			// with stored vids 0, 3 and 5 the result is [3, 5]. No order clause is given, so order
			// comes from the database.
			cursor = query(Sql.Builder().select("vid").from("vip_info").whereGreater("vid").build(), "0");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					int vid = cursor.getInt(0);
					list.add(vid);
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

	private static class Holder {
		private static final VipDBManager INSTANCE = new VipDBManager();
	}
}
