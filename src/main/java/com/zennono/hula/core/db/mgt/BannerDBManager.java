/*
 * Caches banner records in banner_info, keyed by aid, and rebuilds them as Banner objects. Reads
 * open the database, run a query built with Sql.Builder, map columns by position, and close the
 * cursor and the database in finally. Writes run between beginTransaction and endTransaction.
 * Exceptions are printed and swallowed, so callers see null, an empty list, or no effect.
 */
package com.zennono.hula.core.db.mgt;

import com.zennono.hula.core.db.Sql;
import com.zennono.hula.core.db.model.Banner;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteStatement;

public class BannerDBManager extends DBManager {

    private BannerDBManager() {}

    private static class Holder {
        private static final BannerDBManager INSTANCE = new BannerDBManager();
    }

    public static BannerDBManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Maps the first matching row only and returns null when no row has this aid or the query
     * fails. Aid is not selected, so it is copied from the argument.
     */
    public Banner getItem(int adId) {
        Banner banner = null;
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = query(Sql.Builder().select("icon", "name", "details", "sort", "state", "extend").from("banner_info")
                    .whereEquals("aid").build(), String.valueOf(adId));
            if (cursor != null && cursor.moveToFirst()) {
                banner = new Banner();
                banner.setIcon(cursor.getString(0));
                banner.setName(cursor.getString(1));
                banner.setDetails(cursor.getString(2));
                banner.setSort(cursor.getInt(3));
                banner.setState(cursor.getInt(4));
                banner.setExtend(cursor.getString(5));
                banner.setAdId(adId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return banner;
    }

    /**
     * Returns all rows in the order the query yields them. Column positions 0 to 6 follow the
     * select list.
     */
    public List<Banner> getList() {
        List<Banner> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = query(Sql.Builder().select("aid", "icon", "name", "details", "sort", "state", "extend").from("banner_info").build());
            if (cursor == null) return list;
            while (cursor.moveToNext()) {
                Banner banner = new Banner();
                banner.setAdId(cursor.getInt(0));
                banner.setIcon(cursor.getString(1));
                banner.setName(cursor.getString(2));
                banner.setDetails(cursor.getString(3));
                banner.setSort(cursor.getInt(4));
                banner.setState(cursor.getInt(5));
                banner.setExtend(cursor.getString(6));
                list.add(banner);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return list;
    }

    /**
     * Prepares one statement and rebinds it for each banner, so binding indexes 1 to 7 must follow
     * the values() column order. setSuccessful is reached only after every insert finishes, and an
     * exception from any insert skips it and goes to the catch. An empty list still reaches
     * setSuccessful with nothing inserted.
     */
    public void insertList(List<Banner> list) {
        try {
            openDatabase();
            beginTransaction();
            SQLiteStatement statement = getStatement(Sql.Builder().insertOrReplace("banner_info")
                    .values("aid", "icon", "name", "details", "sort", "state", "extend").build());
            // Returning here still runs the outer finally, so the transaction is ended and the
            // database closed.
            if (statement == null) return;
            try {
                for (Banner banner : list) {
                    statement.bindLong(1, banner.getAdId());
                    bindString(statement, 2, banner.getIcon());
                    bindString(statement, 3, banner.getName());
                    bindString(statement, 4, banner.getDetails());
                    statement.bindLong(5, banner.getSort());
                    statement.bindLong(6, banner.getState());
                    bindString(statement, 7, banner.getExtend());
                    statement.executeInsert();
                }
                setSuccessful();
            } finally {
                // Closing in an inner finally releases the statement whether or not an insert
                // throws, before the outer catch runs.
                statement.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * Banner rows carry no user id, so both per-user clears do nothing and only clearAll() removes
     * rows.
     */
    @Override
    public void clearCache(int uid) {}

    @Override
    public void clearAll(int uid) {}

    @Override
    public void clearAll() {
        try {
            openDatabase();
            beginTransaction();
            delete(Sql.Builder().delete("banner_info").build());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }
}
