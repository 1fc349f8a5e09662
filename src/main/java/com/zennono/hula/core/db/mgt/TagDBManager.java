/*
 * Stores and reads tag rows in the tag_info table through DBManager helpers, behind one lazily
 * created instance. Each data method opens the database itself and closes it in finally;
 * exceptions are printed and swallowed, so callers see missing or partial data rather than errors.
 */
package com.zennono.hula.core.db.mgt;

import com.zennono.hula.core.db.Sql;
import com.zennono.hula.core.db.model.LiveTag;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteStatement;

public class TagDBManager extends DBManager {
	TagDBManager() {

	}

	/**
	 * Holder's static field is built when Holder is first touched, so the instance exists only
	 * after the first getInstance call.
	 */
	public static synchronized TagDBManager getInstance() {
		return Holder.INSTANCE;
	}

	@Override
	public void clearAll() {
		try {
			openDatabase();
			beginTransaction();
			delete(Sql.Builder().delete("tag_info").build());
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			endTransaction();
			closeDatabase();
		}
	}

	public void insertList(List<LiveTag> list) {
		try {
			openDatabase();
			beginTransaction();
			// One statement is compiled and rebound for every tag; positions 1 to 6 follow the
			// column order given to values.
			SQLiteStatement sqlLiteStatement = getStatement(Sql.Builder().insertOrReplace("tag_info")
					.values("tid", "t_name", "t_icon", "t_params", "t_sort", "t_state").build());
			if (sqlLiteStatement != null) {
				try {
					for (LiveTag tag : list) {
						sqlLiteStatement.bindLong(1, tag.getTid());
						bindString(sqlLiteStatement, 2, tag.getName());
						bindString(sqlLiteStatement, 3, tag.getIcon());
						bindString(sqlLiteStatement, 4, tag.getParams());
						sqlLiteStatement.bindLong(5, tag.getSort());
						sqlLiteStatement.bindLong(6, tag.getState());
						sqlLiteStatement.executeInsert();
					}
					// Reached only after every row executed, so a failure part way skips it.
					setSuccessful();
				} finally {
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

	public List<LiveTag> getList() {
		List<LiveTag> list = new ArrayList<LiveTag>();
		Cursor cursor = null;
		try {
			openDatabase();
			// The bound "1" fills the t_state placeholder: only state-1 tags return, lowest t_sort
			// first. A failure leaves the rows read so far.
			cursor = query(Sql.Builder().select("tid", "t_name", "t_icon", "t_params", "t_sort", "t_state")
					.from("tag_info").whereEquals("t_state").orderByAsc("t_sort").build(), "1");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					LiveTag tag = new LiveTag();
					tag.setTid(cursor.getInt(0));
					tag.setName(cursor.getString(1));
					tag.setIcon(cursor.getString(2));
					tag.setParams(cursor.getString(3));
					tag.setSort(cursor.getInt(4));
					tag.setState(cursor.getInt(5));
					list.add(tag);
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
		private static final TagDBManager INSTANCE = new TagDBManager();
	}
}
