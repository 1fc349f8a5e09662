/*
 * Declares d_message_info. Each message is keyed by the owning user_id and mid, is tied to a did,
 * and holds sender, type, content, extend, time and a read flag. Upgrades change nothing.
 */
package com.zennono.hula.core.db.table;

import net.sqlcipher.database.SQLiteDatabase;

public class DMessageTable implements DBTable {

    public static final String TABLE_NAME = "d_message_info";

    public static final String DID = "did";

    public static final String MID = "mid";

    public static final String FROM = "from_user";

    public static final String TYPE = "type";

    public static final String CONTENT = "content";

    public static final String EXTEND = "extend";

    public static final String TIME = "time";

    public static final String READ = "read";

    @Override
    public void onCreateTable(SQLiteDatabase db) {
        // mid and did are NOT NULL. Because the key is user_id plus mid, the same mid stored for
        // two users makes two rows. read defaults to 0. The sender column is from_user, not the
        // keyword FROM, so it needs no quoting in SQL.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                UID + " INTEGER, " +
                MID + " VARCHAR(50) NOT NULL, " +
                DID + " VARCHAR(50) NOT NULL, " +
                FROM + " INTEGER, " +
                TYPE + " INTEGER, " +
                CONTENT + " NVARCHAR(600), " +
                EXTEND + " VARCHAR(200), " +
                TIME + " LONG, " +
                READ + " INTEGER DEFAULT " + 0 + ", " +
                "PRIMARY KEY (" + UID + "," + MID + "))");
    }

    @Override
    public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
