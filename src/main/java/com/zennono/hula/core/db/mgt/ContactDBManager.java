/*
 * Reads and writes one user's address-book rows in the contacts_info table of the encrypted
 * database through the shared DBManager handle. Every method follows the same sequence:
 * openDatabase, build SQL with the Sql builder, run it, then release the cursor and call
 * closeDatabase in a finally block. Writes run inside beginTransaction/endTransaction and are
 * committed only when setSuccessful or delete marks the transaction successful first. Exceptions
 * are printed and swallowed, so callers get an empty list, empty string, zero or an unchanged
 * table instead of an error. Query arguments are passed as strings in the same order as the
 * columns named in the where clause.
 */
package com.zennono.hula.core.db.mgt;

import com.zennono.hula.core.data.ContactData;
import com.zennono.hula.core.db.Sql;
import com.zennono.hula.core.db.model.Contact;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteStatement;

/**
 * The constructor is private, so the single instance held by Holder is the only one, and every
 * caller shares its inherited database field.
 */
public class ContactDBManager extends DBManager {

    private ContactDBManager() {
    }

    /**
     * The holder class is initialised on the first call, which creates the instance lazily and
     * only once.
     */
    public static ContactDBManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Collects every phone value stored for the user, one entry per row, so duplicate numbers
     * appear twice.
     */
    public List<String> getPhoneList(int uid) {
        List<String> phoneList = new ArrayList<>();
        Cursor cursor = null;
        try {
            openDatabase();

            String sql = Sql.Builder().select("phone")
                    .from("contacts_info").whereEquals("user_id")
                    .build();
            cursor = query(sql, String.valueOf(uid));

            // A null cursor means openDatabase left no handle, so the empty list is returned; the
            // finally block still runs.
            if (cursor == null) {
                return phoneList;
            }
            while (cursor.moveToNext()) {
                String phone = cursor.getString(0);
                phoneList.add(phone);
            }
        } catch (Exception e) {
            // Errors end the loop early, and the rows already read stay in the returned list.
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return phoneList;
    }

    /**
     * Returns the name from the first row matching both the user id and the friend id, or "" when
     * no row matches or the read fails.
     */
    public String getName(int uid, int fid) {
        String fullName = "";
        Cursor cursor = null;
        try {
            openDatabase();

            String sql = Sql.Builder().select("name")
                    .from("contacts_info").whereEquals("user_id", "f_uid")
                    .build();
            cursor = query(sql, String.valueOf(uid), String.valueOf(fid));

            if (cursor != null && cursor.moveToFirst()) {
                fullName = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return fullName;
    }

    /**
     * Returns the stored is_friend number for the pair, with 0 both for no row and for a failed
     * read.
     */
    public int getFriend(int uid, int fid) {
        int friend = 0;
        Cursor cursor = null;
        try {
            openDatabase();

            String sql = Sql.Builder().select("is_friend")
                    .from("contacts_info").whereEquals("user_id", "f_uid")
                    .build();
            cursor = query(sql, String.valueOf(uid), String.valueOf(fid));

            if (cursor != null && cursor.moveToFirst()) {
                friend = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return friend;
    }

    /**
     * Same lookup as the id-based variant but keyed on the phone string, which is passed unchanged
     * as the second argument.
     */
    public String getName(int uid, String phone) {
        String fullName = "";
        Cursor cursor = null;
        try {
            openDatabase();

            String sql = Sql.Builder().select("name")
                    .from("contacts_info").whereEquals("user_id", "phone")
                    .build();
            cursor = query(sql, String.valueOf(uid), phone);

            if (cursor != null && cursor.moveToFirst()) {
                fullName = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return fullName;
    }

    /**
     * Builds a Contact for each of the user's rows, reading columns by their position in the
     * select list, so the getter indexes must follow that order.
     */
    public List<Contact> getList(int uid) {
        List<Contact> contactList = new ArrayList<>();
        Cursor cursor = null;
        try {
            openDatabase();

            String sql = Sql.Builder().select("f_uid", "name", "phone", "is_sync", "is_friend", "is_register", "extend")
                    .from("contacts_info").whereEquals("user_id")
                    .build();
            cursor = query(sql, String.valueOf(uid));

            if (cursor == null) {
                return contactList;
            }
            while (cursor.moveToNext()) {
                Contact contact = new Contact();
                contact.setFid(cursor.getInt(0));
                contact.setName(cursor.getString(1));
                contact.setPhone(cursor.getString(2));
                // Flags stored as integers become booleans by testing for a value greater than
                // zero, the form bindBoolean writes.
                contact.setSync(cursor.getInt(3) > 0);
                contact.setFriend(cursor.getInt(4));
                contact.setRegister(cursor.getInt(5) > 0);
                contact.setExtend(cursor.getString(6));
                contactList.add(contact);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return contactList;
    }

    /**
     * Returns only rows whose is_sync and is_register match the flags, newest time first.
     */
    public List<Contact> getList(int uid, boolean sync, boolean register) {
        List<Contact> contactList = new ArrayList<>();
        Cursor cursor = null;
        try {
            openDatabase();

            String sql = Sql.Builder().select("f_uid", "name", "phone", "is_friend", "extend", "time")
                    .from("contacts_info").whereEquals("user_id", "is_sync", "is_register")
                    .orderByDesc("time")
                    .build();
            // Flags are passed as "1" or "0"; for example, sync true and register false gives the
            // arguments uid, "1", "0".
            cursor = query(sql, String.valueOf(uid), sync ? "1" : "0", register ? "1" : "0");

            if (cursor == null) {
                return contactList;
            }
            while (cursor.moveToNext()) {
                Contact contact = new Contact();
                contact.setFid(cursor.getInt(0));
                contact.setName(cursor.getString(1));
                contact.setPhone(cursor.getString(2));
                contact.setFriend(cursor.getInt(3));
                contact.setExtend(cursor.getString(4));
                contact.setTime(cursor.getLong(5));
                // Every returned row matched these flags in the where clause, so they are copied
                // from the arguments instead of being read from the cursor.
                contact.setSync(sync);
                contact.setRegister(register);
                contactList.add(contact);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return contactList;
    }

    /**
     * Same filter and ordering as the filtered getList, but returns only the friend ids.
     */
    public List<Integer> getIdList(int uid, boolean sync, boolean register) {
        List<Integer> idList = new ArrayList<>();
        Cursor cursor = null;
        try {
            openDatabase();

            String sql = Sql.Builder().select("f_uid")
                    .from("contacts_info").whereEquals("user_id", "is_sync", "is_register")
                    .orderByDesc("time")
                    .build();
            cursor = query(sql, String.valueOf(uid), sync ? "1" : "0", register ? "1" : "0");

            if (cursor == null) {
                return idList;
            }
            while (cursor.moveToNext()) {
                idList.add(cursor.getInt(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return idList;
    }

    /**
     * Inserts all contacts as one transaction, so either every row is stored or, on any failure,
     * none are.
     */
    public void insertList(int uid, List<Contact> contactList) {
        try {
            openDatabase();

            // The transaction must be open before the statement runs so endTransaction can commit
            // or roll back all inserts together.
            beginTransaction();

            String sql = Sql.Builder().insert("contacts_info")
                    .values("user_id", "f_uid", "name", "phone", "is_sync", "is_friend", "is_register", "extend", "time")
                    .build();
            SQLiteStatement stmt = getStatement(sql);
            if (stmt != null) {
                try {
                    for (Contact contact : contactList) {
                        // One compiled statement is reused for every contact, and all nine
                        // parameters are rebound on each pass before executeInsert.
                        stmt.bindLong(1, uid);
                        stmt.bindLong(2, contact.getFid());
                        bindString(stmt, 3, contact.getName());
                        bindString(stmt, 4, contact.getPhone());
                        bindBoolean(stmt, 5, contact.isSync());
                        stmt.bindLong(6, contact.getFriend());
                        bindBoolean(stmt, 7, contact.isRegister());
                        bindString(stmt, 8, contact.getExtend());
                        stmt.bindLong(9, contact.getTime());
                        stmt.executeInsert();
                    }
                    // Reached only after every insert succeeded; an exception skips it, and
                    // endTransaction then rolls the batch back. An empty list commits nothing.
                    setSuccessful();
                } finally {
                    stmt.close();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // endTransaction runs even when the statement could not be compiled, and it does
            // nothing if the database handle is null.
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * Counts the user's rows with the given sync flag by loading the matching ids and taking the
     * cursor's row count.
     */
    public int getSyncCount(int uid, boolean sync) {
        int count = 0;
        Cursor cursor = null;
        try {
            openDatabase();

            String sql = Sql.Builder().select("f_uid")
                    .from("contacts_info").whereEquals("user_id", "is_sync")
                    .build();
            cursor = query(sql, String.valueOf(uid), sync ? "1" : "0");

            if (cursor == null) {
                return count;
            }
            count = cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return count;
    }

    /**
     * Returns up to limit phone-to-name pairs of the user's rows with the given sync flag, in the
     * order the query returns them.
     */
    public LinkedHashMap<String, String> getSyncMap(int uid, boolean sync, int limit) {
        LinkedHashMap<String, String> phoneMap = new LinkedHashMap<>();
        Cursor cursor = null;
        try {
            openDatabase();

            String sql = Sql.Builder().select("phone", "name")
                    .from("contacts_info").whereEquals("user_id", "is_sync")
                    .limit()
                    .build();
            // Arguments follow the placeholders in order: the user id, the flag, then the limit,
            // so a limit of 50 sends uid, "1" or "0", and "50".
            cursor = query(sql, String.valueOf(uid), sync ? "1" : "0", String.valueOf(limit));

            if (cursor == null) {
                return phoneMap;
            }
            while (cursor.moveToNext()) {
                // A phone that appears in several rows keeps its first position in the map, but
                // its name is overwritten by the last row read.
                phoneMap.put(cursor.getString(0), cursor.getString(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return phoneMap;
    }

    /**
     * Marks each given phone of the user as synced in one transaction; phones with no row update
     * nothing.
     */
    public void updateSync(int uid, Set<String> phoneSet) {
        try {
            openDatabase();

            beginTransaction();

            String sql = Sql.Builder().update("contacts_info")
                    .set("is_sync")
                    .whereEquals("user_id", "phone")
                    .build();
            SQLiteStatement stmt = getStatement(sql);
            if (stmt != null) {
                try {
                    for (String phone : phoneSet) {
                        // Parameter 1 is the new is_sync value and parameters 2 and 3 fill the
                        // where clause, matching the order of the set and where columns.
                        stmt.bindLong(1, 1L);
                        stmt.bindLong(2, uid);
                        bindString(stmt, 3, phone);
                        stmt.executeUpdateDelete();
                    }
                    setSuccessful();
                } finally {
                    stmt.close();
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
     * Applies server results to local rows keyed by user and mobile number, in one transaction.
     */
    public void updateList(int uid, List<ContactData> contactDataList) {
        try {
            openDatabase();

            beginTransaction();

            String sql = Sql.Builder().update("contacts_info")
                    .set("f_uid", "is_friend", "is_sync", "is_register")
                    .whereEquals("user_id", "phone")
                    .build();
            SQLiteStatement stmt = getStatement(sql);
            if (stmt != null) {
                try {
                    for (ContactData data : contactDataList) {
                        // Entries without a positive id are skipped and leave their rows
                        // untouched.
                        if (data.getFuid() > 0) {
                            stmt.bindLong(1, data.getFuid());
                            stmt.bindLong(2, data.getFriend());
                            // A matched entry is stored as both synced and registered, setting
                            // is_sync and is_register to 1.
                            stmt.bindLong(3, 1L);
                            stmt.bindLong(4, 1L);
                            stmt.bindLong(5, uid);
                            bindString(stmt, 6, data.getMobile());
                            stmt.executeUpdateDelete();
                        }
                    }
                    setSuccessful();
                } finally {
                    stmt.close();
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
     * Removes every row that does not belong to uid, so only the given user's contacts remain.
     */
    @Override
    public void clearCache(int uid) {
        try {
            openDatabase();

            beginTransaction();

            String sql = Sql.Builder().delete("contacts_info")
                    .whereNotEquals("user_id")
                    .build();
            // delete marks the transaction successful itself, so it commits in endTransaction
            // unless execSQL throws first.
            delete(sql, uid);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * Removes only the given user's rows, the opposite filter from clearCache.
     */
    @Override
    public void clearAll(int uid) {
        try {
            openDatabase();

            beginTransaction();

            String sql = Sql.Builder().delete("contacts_info")
                    .whereEquals("user_id")
                    .build();
            delete(sql, uid);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * Deletes every row in the table, for all users.
     */
    @Override
    public void clearAll() {
        try {
            openDatabase();

            beginTransaction();

            String sql = Sql.Builder().delete("contacts_info")
                    .build();
            delete(sql);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    private static class Holder {
        private static final ContactDBManager INSTANCE = new ContactDBManager();
    }
}
