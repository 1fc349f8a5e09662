/*
 * Reads and writes rows of the games_info table through the open/query/close helpers inherited
 * from DBManager. Each method opens the database, builds its SQL with Sql.Builder, passes any int
 * argument as text, copies cursor columns by position into Game objects, and closes the cursor and
 * database in a finally block. Exceptions are printed and swallowed, so callers get a default
 * instead: 0, "", null or an empty list. Inserts and the table wipe run between beginTransaction
 * and endTransaction. A single shared instance is reached through getInstance.
 */
package com.zennono.hula.core.db.mgt;

import com.zennono.hula.core.db.Sql;
import com.zennono.hula.core.db.model.Game;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteStatement;

public class GameDBManager extends DBManager {
    /**
     * The JVM initializes Holder only on the first getInstance call, so the manager is created
     * lazily and exactly once, without explicit locking.
     */
    private static class Holder {
        private static final GameDBManager INSTANCE = new GameDBManager();
    }

    /**
     * Private so the only instance is the one Holder creates.
     */
    private GameDBManager() {

    }

    public static GameDBManager getInstance() {
        return Holder.INSTANCE;
    }

    public int getType(int gameId) {
        // Stays 0 when no row matches or the query throws, so a caller cannot tell a stored type
        // of 0 from a missing game.
        int type = 0;
        Cursor cursor = null;
        try {
            openDatabase();
            String sql = Sql.Builder()
                    .select("game_type")
                    .from("games_info")
                    .whereEquals("game_id")
                    .build();
            // The id is passed as text, for example 42 becomes "42", as the argument for the
            // single condition added by whereEquals.
            cursor = query(sql, String.valueOf(gameId));
            // Only the first row is read; if several rows shared a game_id, the others would be
            // ignored.
            if (cursor != null && cursor.moveToFirst()) {
                type = cursor.getInt(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return type;
    }

    public String getName(int gameId) {
        // Returned unchanged as "" when no row matches or an exception is caught.
        String name = "";
        Cursor cursor = null;
        try {
            openDatabase();
            String sql = Sql.Builder()
                    .select("name")
                    .from("games_info")
                    .whereEquals("game_id")
                    .build();
            cursor = query(sql, String.valueOf(gameId));
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return name;
    }

    public Game getItem(int gameId) {
        // Stays null when the id is not found or the query fails, so callers must null-check the
        // result.
        Game game = null;
        Cursor cursor = null;
        try {
            openDatabase();
            String sql = Sql.Builder()
                    .select("name", "icon",
                            "state", "game_type",
                            "details", "params", "extend")
                    .from("games_info")
                    .whereEquals("game_id")
                    .build();
            cursor = query(sql, String.valueOf(gameId));
            if (cursor != null && cursor.moveToFirst()) {
                // Indexes follow the select order, from name at 0 to extend at 6; game_id is not
                // selected, so it is copied from the argument instead.
                game = new Game();
                game.setName(cursor.getString(0));
                game.setIcon(cursor.getString(1));
                game.setState(cursor.getInt(2));
                game.setType(cursor.getInt(3));
                game.setDetails(cursor.getString(4));
                game.setParams(cursor.getString(5));
                game.setExtend(cursor.getString(6));
                game.setGameId(gameId);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return game;
    }

    /**
     * Has no where or order clause, so it returns every row in whatever order the database yields.
     */
    public List<Game> getList() {
        List<Game> list = new ArrayList<Game>();
        Cursor cursor = null;
        try {
            openDatabase();
            String sql = Sql.Builder()
                    .select("game_id", "name",
                            "icon", "state",
                            "game_type", "details",
                            "params", "extend")
                    .from("games_info")
                    .build();
            cursor = query(sql);
            if (null != cursor) {
                // moveToNext starts before the first row and visits each row once; an empty table
                // gives an empty list.
                while (cursor.moveToNext()) {
                    Game game = new Game();
                    // Indexes are shifted by one compared with getItem because game_id is selected
                    // as column 0 here.
                    game.setGameId(cursor.getInt(0));
                    game.setName(cursor.getString(1));
                    game.setIcon(cursor.getString(2));
                    game.setState(cursor.getInt(3));
                    game.setType(cursor.getInt(4));
                    game.setDetails(cursor.getString(5));
                    game.setParams(cursor.getString(6));
                    game.setExtend(cursor.getString(7));
                    list.add(game);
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

    public List<Game> getList(int type) {
        List<Game> list = new ArrayList<Game>();
        Cursor cursor = null;
        try {
            openDatabase();
            // Same columns as getList(), but filtered on game_type and sorted by ascending
            // game_id.
            String sql = Sql.Builder()
                    .select("game_id", "name",
                            "icon", "state",
                            "game_type", "details",
                            "params", "extend")
                    .from("games_info")
                    .whereEquals("game_type")
                    .orderByAsc("game_id")
                    .build();
            cursor = query(sql, String.valueOf(type));
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    Game game = new Game();
                    game.setGameId(cursor.getInt(0));
                    game.setName(cursor.getString(1));
                    game.setIcon(cursor.getString(2));
                    game.setState(cursor.getInt(3));
                    game.setType(cursor.getInt(4));
                    game.setDetails(cursor.getString(5));
                    game.setParams(cursor.getString(6));
                    game.setExtend(cursor.getString(7));
                    list.add(game);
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

    // Returns the games whose state equals the given value.
    public List<Game> searchGame(int state) {
        // Only id, name and icon are read; the other Game fields keep whatever defaults Game gives
        // them.
        List<Game> list = new ArrayList<Game>();
        Cursor cursor = null;
        try {
            openDatabase();
            String sql = Sql.Builder()
                    .select("game_id", "name", "icon")
                    .from("games_info")
                    .whereEquals("state")
                    .build();
            cursor = query(sql, String.valueOf(state));
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    Game game = new Game();
                    game.setGameId(cursor.getInt(0));
                    game.setName(cursor.getString(1));
                    game.setIcon(cursor.getString(2));
                    list.add(game);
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

    public void insertList(List<Game> list) {
        try {
            openDatabase();
            beginTransaction();
            // One compiled INSERT statement is reused for every game in the list, all inside one
            // transaction.
            String sql = Sql.Builder()
                    .insert("games_info")
                    .values("game_id", "name", "icon",
                            "state", "game_type", "details",
                            "params", "extend")
                    .build();
            SQLiteStatement statement = getStatement(sql);
            if (null != statement) {
                try {
                    for (Game game : list) {
                        // Bind positions are 1-based and match the order of the values list; all
                        // eight are rebound for each game, so nothing carries over from the
                        // previous row.
                        statement.bindLong(1, game.getGameId());
                        bindString(statement, 2, game.getName());
                        bindString(statement, 3, game.getGameIcon());
                        statement.bindLong(4, game.getState());
                        statement.bindLong(5, game.getType());
                        bindString(statement, 6, game.getDetails());
                        bindString(statement, 7, game.getParams());
                        bindString(statement, 8, game.getExtend());
                        statement.executeInsert();
                    }
                    // Reached only after every insert has run; an exception from any executeInsert
                    // skips it and jumps to the outer catch before endTransaction.
                    setSuccessful();
                } finally {
                    // The inner finally closes the statement even when an insert throws, before
                    // the outer catch and finally run.
                    statement.close();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Runs in the outer finally so the transaction is ended before closeDatabase on every
            // path out of the try.
            endTransaction();
            closeDatabase();
        }
    }

    @Override
    public void clearAll() {
        try {
            openDatabase();
            beginTransaction();
            // A DELETE with no condition, so it targets every row of games_info, executed between
            // beginTransaction and endTransaction.
            String sql = Sql.Builder()
                    .delete("games_info")
                    .build();
            delete(sql);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    @Override
    public void clearAll(int gameType) {

    }

    @Override
    public void clearCache(int gameType) {

    }
}
