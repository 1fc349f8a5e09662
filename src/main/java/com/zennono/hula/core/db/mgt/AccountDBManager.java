/*
 * Stores and reads login accounts in the accounts_info table, turning each row into an Account and
 * back, through a single shared instance. Every method opens the database, runs one statement
 * built with Sql.Builder, and closes the cursor and database in finally, so calls need no
 * particular order. Exceptions are caught and printed, so callers get a default (0, an empty or
 * partial list, null, false) instead of an error. Writes run between beginTransaction and
 * endTransaction. Rows with login_state 1 are what getAccountInfo looks for and what
 * clearLoginState resets to 0.
 */
package com.zennono.hula.core.db.mgt;

import com.zennono.hula.core.db.Sql;
import com.zennono.hula.core.db.model.Account;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;

/**
 * Relies on DBManager for opening and closing the database, transactions, running statements and
 * the typed column getters used below.
 */
public class AccountDBManager extends DBManager {
    /**
     * Private so the only instance is the one created in Holder.
     */
    private AccountDBManager() {
    }

    /**
     * Holder's field is created when Holder is first touched, so the first call builds the
     * instance and later calls return the same one.
     */
    public static synchronized AccountDBManager getInstance() {
        return AccountDBManager.Holder.INSTANCE;
    }

    public int getAccountCount() {
        int count = 0;
        Cursor cursor = null;

        try {
            this.openDatabase();
            // The count result is read from column 0, so an empty table gives 0, the same as a
            // failed query.
            cursor = this.query(Sql.Builder().count(0).from("accounts_info").build());
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.closeCursor(cursor);
            this.closeDatabase();
        }

        return count;
    }

    /**
     * Returns accounts newest first by update_time; if reading fails partway, the accounts already
     * added are still returned.
     */
    public List<Account> getAccountList() {
        List<Account> list = new ArrayList();
        Cursor cursor = null;

        try {
            this.openDatabase();
            cursor = this.query(Sql.Builder().selectAll().from("accounts_info").orderByDesc("update_time").build());
            if (cursor != null) {
                while(cursor.moveToNext()) {
                    Account account = new Account();
                    account.setUid(this.getInt(cursor, "user_id"));
                    account.setSid(this.getString(cursor, "session_id"));
                    account.setUnionId(this.getInt(cursor, "union_id"));
                    account.setAccount(this.getString(cursor, "account"));
                    account.setLoginCode(this.getString(cursor, "login_code"));
                    account.setLoginKey(this.getString(cursor, "login_key"));
                    account.setLoginType(this.getInt(cursor, "login_type"));
                    account.setLoginState(this.getInt(cursor, "login_state"));
                    // loginTime is filled from update_time, the same column used for ordering and
                    // changed by updateTime.
                    account.setLoginTime(this.getLong(cursor, "update_time"));
                    account.setAddTime(this.getLong(cursor, "add_time"));
                    list.add(account);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.closeCursor(cursor);
            this.closeDatabase();
        }

        return list;
    }

    /**
     * Returns the most recently updated account whose login_state is 1, or null when none is
     * logged in or the query fails.
     */
    public Account getAccountInfo() {
        Account account = null;
        Cursor cursor = null;

        try {
            this.openDatabase();
            // The single argument "1" goes with the whereEquals placeholder, so only rows with
            // login_state 1 match.
            cursor = this.query(Sql.Builder().selectAll().from("accounts_info").whereEquals("login_state").orderByDesc("update_time").build(), "1");
            if (cursor != null && cursor.moveToFirst()) {
                account = new Account();
                account.setUid(this.getInt(cursor, "user_id"));
                account.setSid(this.getString(cursor, "session_id"));
                account.setUnionId(this.getInt(cursor, "union_id"));
                account.setAccount(this.getString(cursor, "account"));
                account.setLoginCode(this.getString(cursor, "login_code"));
                account.setLoginKey(this.getString(cursor, "login_key"));
                account.setLoginType(this.getInt(cursor, "login_type"));
                account.setLoginState(this.getInt(cursor, "login_state"));
                account.setLoginTime(this.getLong(cursor, "update_time"));
                account.setAddTime(this.getLong(cursor, "add_time"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.closeCursor(cursor);
            this.closeDatabase();
        }

        return account;
    }

    /**
     * The uid parameter, not accountInfo's own uid, is written as user_id; a null accountInfo
     * throws inside the try and is only printed.
     */
    public void setAccountInfo(int uid, Account accountInfo) {
        try {
            this.openDatabase();
            this.beginTransaction();
            // The arguments follow the same order as the column list in values(); moving one
            // column without its argument shifts every later value into the wrong column.
            this.insert(Sql.Builder().insertOrReplace("accounts_info").values("user_id", "session_id", "union_id", "account", "login_code", "login_key", "login_type", "login_state", "update_time", "add_time").build(), uid, accountInfo.getSid(), accountInfo.getUnionId(), accountInfo.getAccount(), accountInfo.getLoginCode(), accountInfo.getLoginKey(), accountInfo.getLoginType(), accountInfo.getLoginState(), accountInfo.getLoginTime(), accountInfo.getAddTime());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.endTransaction();
            this.closeDatabase();
        }

    }

    /**
     * Unlike getAccountInfo, ignores login state and returns the most recently updated row, the
     * same account as the first element of getAccountList, or null on an empty table.
     */
    public Account getLastInfo() {
        Account account = null;
        Cursor cursor = null;

        try {
            this.openDatabase();
            cursor = this.query(Sql.Builder().selectAll().from("accounts_info").orderByDesc("update_time").build());
            if (cursor != null && cursor.moveToFirst()) {
                account = new Account();
                account.setUid(this.getInt(cursor, "user_id"));
                account.setSid(this.getString(cursor, "session_id"));
                account.setUnionId(this.getInt(cursor, "union_id"));
                account.setAccount(this.getString(cursor, "account"));
                account.setLoginCode(this.getString(cursor, "login_code"));
                account.setLoginKey(this.getString(cursor, "login_key"));
                account.setLoginType(this.getInt(cursor, "login_type"));
                account.setLoginState(this.getInt(cursor, "login_state"));
                account.setLoginTime(this.getLong(cursor, "update_time"));
                account.setAddTime(this.getLong(cursor, "add_time"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.closeCursor(cursor);
            this.closeDatabase();
        }

        return account;
    }

    /**
     * Returns the user_id of the account with the oldest update_time, or 0 when the table is empty
     * or the query fails, so 0 cannot be told apart from a stored user_id of 0.
     */
    public int getFirstId() {
        int id = 0;
        Cursor cursor = null;

        try {
            this.openDatabase();
            // The "1" argument goes with limit(), so only the single oldest row is read.
            cursor = this.query(Sql.Builder().select("user_id").from("accounts_info").orderByAsc("update_time").limit().build(), "1");
            if (cursor != null && cursor.moveToFirst()) {
                id = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.closeCursor(cursor);
            this.closeDatabase();
        }

        return id;
    }

    /**
     * Decides by the row count of a full select rather than by reading any column.
     */
    public boolean existsAccount() {
        boolean exists = false;
        Cursor cursor = null;

        try {
            this.openDatabase();
            cursor = this.query(Sql.Builder().selectAll().from("accounts_info").build());
            if (cursor != null) {
                exists = cursor.getCount() > 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.closeCursor(cursor);
            this.closeDatabase();
        }

        return exists;
    }

    public void deleteItem(int uid) {
        try {
            this.openDatabase();
            this.beginTransaction();
            // Removes the rows whose user_id equals uid; with no match nothing changes and no
            // error is printed.
            this.delete(Sql.Builder().delete("accounts_info").whereEquals("user_id").build(), uid);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.endTransaction();
            this.closeDatabase();
        }

    }

    /**
     * Example: calling updateTime(5, t) with t larger than every other update_time moves user 5 to
     * the front of getAccountList and makes it getLastInfo's result.
     */
    public void updateTime(int uid, long time) {
        try {
            this.openDatabase();
            this.beginTransaction();
            this.update(Sql.Builder().update("accounts_info").set("update_time").whereEquals("user_id").build(), time, uid);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.endTransaction();
            this.closeDatabase();
        }

    }

    public void clearLoginState() {
        try {
            this.openDatabase();
            this.beginTransaction();
            // The argument order matters: 0 fills the set placeholder and 1 the where placeholder,
            // so every row with login_state 1 becomes 0; swapped, rows with state 0 would become
            // 1.
            this.update(Sql.Builder().update("accounts_info").set("login_state").whereEquals("login_state").build(), 0, 1);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.endTransaction();
            this.closeDatabase();
        }

    }

    /**
     * Does nothing for this table.
     */
    @Override
    public void clearCache(int uid) {
    }

    @Override
    public void clearAll() {
        try {
            this.openDatabase();
            this.beginTransaction();
            // Deletes every row with no condition, whatever the user.
            this.delete(Sql.Builder().delete("accounts_info").build());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.endTransaction();
            this.closeDatabase();
        }

    }

    /**
     * Does nothing; per-user clearing is done by deleteItem.
     */
    @Override
    public void clearAll(int uid) {
    }

    /**
     * Holds the single instance.
     */
    private static class Holder {
        private static final AccountDBManager INSTANCE = new AccountDBManager();
    }
}
