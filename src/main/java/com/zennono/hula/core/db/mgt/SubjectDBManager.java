/*
 * Persists subject records in the subject_info2 table, keyed by tid, through one lazily created
 * shared manager. The batch writers prepare a single statement and rebind it for each list element
 * inside one transaction, while replaceInfo writes one row through the generic insert helper.
 * Readers map cursor columns back onto Subject by position, so the select lists, the values lists
 * and the getter and setter order must stay aligned. Every method opens and closes the database
 * itself and prints exceptions instead of propagating them, returning null, false or an empty list
 * on failure.
 */
package com.zennono.hula.core.db.mgt;

import com.zennono.hula.core.db.Sql;
import com.zennono.hula.core.db.model.Subject;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteStatement;

public class SubjectDBManager extends DBManager {

	/**
	 * The instance is created once, on the first getInstance call, when this holder class is
	 * initialized.
	 */
	private static class Holder {
		private static final SubjectDBManager INSTANCE = new SubjectDBManager();
	}

	private SubjectDBManager() {
	}

	public static SubjectDBManager getInstance() {
		return Holder.INSTANCE;
	}

	public void insertList(List<Subject> list) {
		try {
			openDatabase();
			beginTransaction();
			// 插入数据
			String sql = Sql.Builder()
					.insertOrReplace("subject_info2")
					.values("tid", "title", "content",
							"image", "description", "extend",
							"icon", "sort_key", "posts",
							"time", "state").build();
			// One compiled statement is reused for every element, so only the bindings change
			// between rows. If no statement is obtained, nothing is written.
			SQLiteStatement stat = getStatement(sql);
			if (stat != null) {
				try {
					for (Subject subject : list) {
						// Bind positions are 1-based and match the eleven columns in values().
						// Positions 1 (tid) through 7 (icon) are bound as text. Positions 8
						// (sort_key, from getIndex), 9 (posts), 10 (time) and 11 (state) are bound
						// as integers.
						bindString(stat, 1, subject.getTid());
						bindString(stat, 2, subject.getTitle());
						bindString(stat, 3, subject.getContent());
						bindString(stat, 4, subject.getImage());
						bindString(stat, 5, subject.getDesc());
						bindString(stat, 6, subject.getExtend());
						bindString(stat, 7, subject.getIcon());
						stat.bindLong(8, subject.getIndex());
						stat.bindLong(9, subject.getPosts());
						stat.bindLong(10, subject.getTime());
						stat.bindLong(11, subject.getState());
						stat.executeInsert();
					}
					// This is reached only after every row has executed. An exception in the loop
					// jumps past it to the catch, so endTransaction then runs without the
					// transaction having been marked successful.
					setSuccessful();
				} finally {
					// Closing in this inner finally releases the statement even when binding or
					// execution throws.
					stat.close();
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
	 * Works like insertList, except that rows conflicting with an existing key are skipped instead
	 * of replaced, so the stored data for those keys is kept.
	 */
	public void insertOrIgnore(List<Subject> list) {
		try {
			openDatabase();
			beginTransaction();
			// 插入数据
			String sql = Sql.Builder()
					.insertOrIgnore("subject_info2")
					.values("tid", "title", "content",
							"image", "description", "extend",
							"icon", "sort_key", "posts",
							"time", "state").build();
			SQLiteStatement stat = getStatement(sql);
			if (stat != null) {
				try {
					for (Subject subject : list) {
						bindString(stat, 1, subject.getTid());
						bindString(stat, 2, subject.getTitle());
						bindString(stat, 3, subject.getContent());
						bindString(stat, 4, subject.getImage());
						bindString(stat, 5, subject.getDesc());
						bindString(stat, 6, subject.getExtend());
						bindString(stat, 7, subject.getIcon());
						stat.bindLong(8, subject.getIndex());
						stat.bindLong(9, subject.getPosts());
						stat.bindLong(10, subject.getTime());
						stat.bindLong(11, subject.getState());
						stat.executeInsert();
					}
					setSuccessful();
				} finally {
					stat.close();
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
	 * Judge whether any subject exists in the database
	 * 
	 */
	public boolean exists() {
		Cursor cursor = null;
		try {
			openDatabase();
			boolean exists = false;
			String sql = Sql.Builder().select("tid").from("subject_info2").build();
			// Every tid is selected and only the row count is checked, so the result is true
			// whenever the table has at least one row.
			cursor = query(sql);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					exists = true;
				}
			}
			return exists;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
			closeDatabase();
		}
		return false;
	}

	/**
	 * Determine whether the topic exists
	 * 
	 */
	public boolean exists(String tid) {
		Cursor cursor = null;
		try {
			openDatabase();
			boolean exists = false;
			String sql = Sql.Builder().select("tid").from("subject_info2").whereEquals("tid").build();
			// A tid with no matching row gives an empty cursor, and the method returns false.
			cursor = query(sql, tid);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					exists = true;
				}
			}
			return exists;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
			closeDatabase();
		}
		return false;
	}

	/**
	 * Insert the subject, replacing an existing one with the same id
	 * 
	 */
	public void replaceInfo(Subject subject) {
		try {
			openDatabase();
			beginTransaction();
			// 插入数据
			String sql = Sql.Builder()
					.insertOrReplace("subject_info2")
					.values("tid", "title", "content",
							"image", "description", "extend",
							"icon", "sort_key", "posts",
							"time", "state").build();
			// The eleven arguments follow the same order as the values() columns, with sort_key
			// taking getIndex.
			insert(sql, subject.getTid(), subject.getTitle(),
					subject.getContent(), subject.getImage(), subject.getDesc(),
					subject.getExtend(), subject.getIcon(), subject.getIndex(),
					subject.getPosts(), subject.getTime(), subject.getState());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction();
			closeDatabase();
		}
	}

	/**
	 * Obtain the id and title of the subject with the given id
	 * 
	 */
	public Subject getSubject(String tid) {
		Cursor cursor = null;
		Subject subject = null;
		try {
			openDatabase();
			String sql = Sql.Builder().select("tid", "title")
					.from("subject_info2").whereEquals("tid")
					.build();
			cursor = query(sql, tid);
			if (cursor != null) {
				// the last matching row wins
				while (cursor.moveToNext()) {
					subject = new Subject();
					subject.setTid(cursor.getString(0));
					subject.setTitle(cursor.getString(1));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
			closeDatabase();
		}
		return subject;
	}

	/**
	 * Obtain the entry details of a specific topic
	 * 
	 */
	public Subject getItem(String tid) {
		Cursor cursor = null;
		Subject mSubject = null;
		try {
			openDatabase();
			String sql = Sql
					.Builder()
					.select("tid", "title", "content",
							"image", "description", "extend",
							"icon", "sort_key", "posts",
							"time", "state")
					.from("subject_info2").whereEquals("tid")
					.build();
			cursor = query(sql, tid);
			// Only the first matching row is read. Indexes follow the select list: 7 (sort_key)
			// feeds setIndex, and 9 (time) is read as a long.
			if (cursor != null && cursor.moveToNext()) {
				mSubject = new Subject();
				mSubject.setTid(cursor.getString(0));
				mSubject.setTitle(cursor.getString(1));
				mSubject.setContent(cursor.getString(2));
				mSubject.setImage(cursor.getString(3));
				mSubject.setDesc(cursor.getString(4));
				mSubject.setExtend(cursor.getString(5));
				mSubject.setIcon(cursor.getString(6));
				mSubject.setIndex(cursor.getInt(7));
				mSubject.setPosts(cursor.getInt(8));
				mSubject.setTime(cursor.getLong(9));
				mSubject.setState(cursor.getInt(10));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
			closeDatabase();
		}
		return mSubject;
	}

	/**
	 * Get a list of all subjects
	 * 
	 */
	public List<Subject> getList() {
		Cursor cursor = null;
		List<Subject> list = new ArrayList<Subject>();
		try {
			openDatabase();
			String sql = Sql
					.Builder()
					.select("tid", "title", "content",
							"image", "description", "extend",
							"icon", "sort_key", "posts",
							"time", "state")
					.from("subject_info2").orderByAsc("sort_key")
					.build();
			// Rows come back in ascending sort_key order, which is the value stored from getIndex,
			// so the list follows that index.
			cursor = query(sql);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					Subject subject = new Subject();
					subject.setTid(cursor.getString(0));
					subject.setTitle(cursor.getString(1));
					subject.setContent(cursor.getString(2));
					subject.setImage(cursor.getString(3));
					subject.setDesc(cursor.getString(4));
					subject.setExtend(cursor.getString(5));
					subject.setIcon(cursor.getString(6));
					subject.setIndex(cursor.getInt(7));
					subject.setPosts(cursor.getInt(8));
					subject.setTime(cursor.getLong(9));
					subject.setState(cursor.getInt(10));
					list.add(subject);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
			closeDatabase();
		}
		// An empty list, never null, is returned when the table is empty or the query fails.
		return list;
	}

	/**
	 * Clear all the information of the topic in the database
	 * 
	 */
	@Override
	public void clearAll() {
		try {
			openDatabase();
			beginTransaction();
			String sql = Sql.Builder().delete("subject_info2").build();
			// Deletes every subject row, with no filter.
			delete(sql);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction();
			closeDatabase();
		}
	}
}
