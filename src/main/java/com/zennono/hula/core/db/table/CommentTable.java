/*
 * Declares comments_info. Each comment is keyed by the owning user_id and cid, is tied to a did
 * and an optional rid, and stores owner, content, extend and time. Databases upgraded from version
 * 11 or earlier get the table.
 */
package com.zennono.hula.core.db.table;

import net.sqlcipher.database.SQLiteDatabase;

public class CommentTable implements DBTable {

    public static final String TABLE_NAME = "comments_info";

    public static final String CID = "cid";

    public static final String DID = "did";

    public static final String RID = "rid";

    public static final String CONTENT = "content";

    public static final String OWNER = "owner";

    public static final String EXTEND = "extend";

    public static final String TIME = "time";

    @Override
    public void onCreateTable(SQLiteDatabase db) {
        // cid and did are NOT NULL, while rid may be null. The composite key makes saving the same
        // cid twice for one user a conflict.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                UID + " INTEGER, " +
                CID + " VARCHAR(50) NOT NULL, " +
                DID + " VARCHAR(50) NOT NULL, " +
                RID + " VARCHAR(50), " +
                OWNER + " INTEGER, " +
                CONTENT + " VARCHAR(550), " +
                EXTEND + " VARCHAR(2550), " +
                TIME + " Long, " +
                "PRIMARY KEY (" + UID + "," + CID + "))");
    }

    @Override
    public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Creates the table for databases at version 11 or earlier; IF NOT EXISTS leaves an
        // existing one untouched.
        if (oldVersion <= 11) {
            onCreateTable(db);
        }
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
