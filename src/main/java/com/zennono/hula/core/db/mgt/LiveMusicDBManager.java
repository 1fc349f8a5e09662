/*
 * Stores and reads local music entries in the live_music_info table, each with a file path,
 * directory, name, letter and an is_added flag, and looks single entries up by path. Each read or
 * write method opens the database itself and closes it again in a finally block, so callers need
 * nothing beyond getInstance. Reads map each row into a LiveMusic by column position, and writes
 * run inside a transaction. Failures are caught and printed, so callers get an empty list, null or
 * no change rather than an exception.
 */
package com.zennono.hula.core.db.mgt;

import com.zennono.hula.core.db.Sql;
import com.zennono.hula.core.db.model.LiveMusic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteStatement;

/**直播音乐DB管理器*/
public class LiveMusicDBManager extends DBManager {
    
    /**
     * The Holder class is loaded, and INSTANCE built, only on the first getInstance call, so the
     * instance is created lazily.
     */
    private static class Holder {
        private static final LiveMusicDBManager INSTANCE = new LiveMusicDBManager();
    }
    
    /**
     * Package-private, so code in this package can construct further instances; getInstance
     * returns the shared one.
     */
    LiveMusicDBManager() {}
    
    /**
     * @return LiveMusicDBManager
     * */
    public static synchronized LiveMusicDBManager getInstance() {
        return Holder.INSTANCE;
    }
    
    /**
     * @return List<LiveMusic> , 返回全部数据
     * */
    public List<LiveMusic> getLocalList() {
        // Returned even on failure, so an error or a null cursor yields an empty list, never null.
        List<LiveMusic> musics = new ArrayList<LiveMusic>();
        Cursor cursor = null;
        try {
            openDatabase();
            // Reads every row, sorted by music_name ascending; the order of the select list fixes
            // the column indexes 0 to 4 read below.
            cursor = query(Sql.Builder()
                    .select("music_path", "music_dir", "music_name", "music_letter", "is_added")
                    .from("live_music_info")
                    .orderByAsc("music_name")
                    .build());
            if (cursor == null) return musics;
            LiveMusic lm;
            while (cursor.moveToNext()) {
                lm = new LiveMusic();
                lm.setFile(cursor.getString(0));
                lm.setDir(cursor.getString(1));
                lm.setName(cursor.getString(2));
                lm.setLetter(cursor.getString(3));
                // is_added is read as an integer, and only 1 maps to true, so 0 or any other value
                // reads as false.
                lm.setAdded(cursor.getInt(4) == 1);
                musics.add(lm);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // The cursor is closed before the database, and both steps run even when mapping a row
            // throws.
            closeCursor(cursor);
            closeDatabase();
        }
        return musics;
    }
    
    /**
     * @return List<LiveMusic> , 仅返回已添加的数据
     * */
    public List<LiveMusic> getAddedList() {
        List<LiveMusic> musics = new ArrayList<LiveMusic>();
        Cursor cursor = null;
        try {
            openDatabase();
            // Same columns and sort as getLocalList, filtered to rows whose is_added equals the
            // bound argument "1".
            cursor = query(Sql.Builder()
                    .select("music_path", "music_dir", "music_name", "music_letter", "is_added")
                    .from("live_music_info")
                    .whereEquals("is_added")
                    .orderByAsc("music_name")
                    .build(),"1");
            if (cursor == null) return musics;
            LiveMusic lm;
            while (cursor.moveToNext()) {
                lm = new LiveMusic();
                lm.setFile(cursor.getString(0));
                lm.setDir(cursor.getString(1));
                lm.setName(cursor.getString(2));
                lm.setLetter(cursor.getString(3));
                lm.setAdded(cursor.getInt(4) == 1);
                musics.add(lm);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return musics;
    }
    
    /**
     * @param path 文件路径
     * @return LiveMusic , path为索引
     * */
    public LiveMusic getItem(String path) {
       // Stays null when no row matches path or the query fails.
       LiveMusic music = null;
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = query(Sql.Builder()
                    .select("music_path", "music_dir", "music_name", "music_letter", "is_added")
                    .from("live_music_info")
                    .whereEquals("music_path")
                    .build(),
                    path
                    );
            // Only the first matching row is read, so any further rows with the same path are
            // ignored.
            if(cursor != null && cursor.moveToFirst()){
                music = new LiveMusic();
                music.setFile(cursor.getString(0));
                music.setDir(cursor.getString(1));
                music.setName(cursor.getString(2));
                music.setLetter(cursor.getString(3));
                music.setAdded(cursor.getInt(4) == 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return music;
    }
    
    /**
     * @param items 待入库列表
     * */
    public void insertList(List<LiveMusic> items) {
        try {
            openDatabase();
            // All inserts in the batch are grouped in one transaction.
            beginTransaction();
            // Rows that hit a table constraint are skipped rather than failing the batch; is_added
            // is not supplied, so new rows take the column's default.
            String sql = Sql.Builder().insertOrIgnore("live_music_info")
            .values("music_path", "music_dir", "music_name", "music_letter").build();
            // One compiled statement is reused for every item, and each pass rebinds all four
            // positions, which follow the order of the values list.
            SQLiteStatement statement = getStatement(sql);
            if (statement != null) {
                try {
                    for (LiveMusic item : items) {
                        bindString(statement, 1, item.getFile());
                        bindString(statement, 2, item.getDir());
                        bindString(statement, 3, item.getName());
                        bindString(statement, 4, item.getLetter());
                        statement.executeInsert();
                    }
                    // Reached only when every insert returned; an item that throws skips it and
                    // goes straight to endTransaction. An empty list still marks the transaction
                    // successful.
                    setSuccessful();
                } finally {
                    // The statement is closed here, before endTransaction and closeDatabase run in
                    // the outer finally.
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
     * @param items 待更新列表
     * @param added 更新状态
     * */
    public void updateList(Collection<LiveMusic> items, boolean added) {
        // A null collection returns before the database is opened, while an empty collection still
        // opens a transaction that runs no updates.
        if (items == null) return;
        try {
            openDatabase();
            beginTransaction();
            
            String sql = Sql.Builder()
                    .update("live_music_info")
                    .set("is_added")
                    .whereEquals("music_path")
                    .build();
            SQLiteStatement update = getStatement(sql);
            if (update != null) {
                try {
                    for (LiveMusic item : items) {
                        // Position 1 is the set value and position 2 the path, matching the
                        // set-then-where order of the built SQL; for example, added true on two
                        // items runs two updates, each writing 1.
                        update.bindLong(1, added ? 1 : 0);
                        bindString(update, 2, item.getFile());
                        update.executeUpdateDelete();
                    }
                    setSuccessful();
                } finally {
                    update.close();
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
     * @param path 文件路径
     * @param added 更新状态
     * */
    public void updateItem(String path, boolean added) {
        // A null path returns without touching the database.
        if (path == null) return;
        try {
            openDatabase();
            beginTransaction();
            String sql = Sql.Builder()
                    .update("live_music_info")
                    .set("is_added")
                    .whereEquals("music_path")
                    .build();
            // The arguments follow placeholder order: the flag value first, then the path for the
            // where clause.
            update(sql, added ? 1 : 0, path);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * @param added 更新状态
     * */
    public void updateAll(boolean added) {
        try {
            openDatabase();
            beginTransaction();
            String sql = Sql.Builder()
                    .update("live_music_info")
                    .set("is_added")
                    .build();
            // There is no where clause, so every row gets the flag; for example, false clears the
            // added state of all music.
            update(sql, added ? 1 : 0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

   /**
    * @param path 文件路径
    * */
	public void deleteItem(String path) {
		try {
			openDatabase();
			beginTransaction();
			String sql = Sql.Builder().delete("live_music_info")
					.whereEquals("music_path").build();
			// Removes every row whose music_path equals path.
			delete(sql, path);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction();
			closeDatabase();
		}
	}

    /**
     * 清空全部数据
     */
    @Override
    public void clearAll() {
        try {
            openDatabase();
            beginTransaction();
            // A delete without a where clause empties the whole table.
            String sql = Sql.Builder().delete("live_music_info").build();
            delete(sql);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

}
