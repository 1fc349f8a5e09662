/*
 * Defines the schema of a table of music entries keyed by file path, and exposes its column names
 * as constants for other code. It creates the table on request, or when upgrading from a schema
 * version of 17 or below.
 */
package com.zennono.hula.core.db.table;

import net.sqlcipher.database.SQLiteDatabase;

public class MusicTable implements DBTable {

    public static final String TABLE_NAME = "live_music_info";

    public static final String FILE = "music_path";
    public static final String DIR = "music_dir";
    public static final String NAME = "music_name";
    public static final String LETTER = "music_letter";
    public static final String ADDED = "is_added";

    @Override
    public void onCreateTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                + " (" + FILE + " VARCHAR(255) PRIMARY KEY, "
                + DIR + " VARCHAR(255), "
                + NAME + " VARCHAR(255), "
                + LETTER + " VARCHAR(10), "
                + ADDED + " INTEGER"
                + ")");
    }

    @Override
    public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // CREATE TABLE IF NOT EXISTS makes this a no-op when the table already exists: an
        // oldVersion of 17 creates it if absent, and 18 skips it.
        if(oldVersion <= 17) {
            onCreateTable(db);
        }
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
