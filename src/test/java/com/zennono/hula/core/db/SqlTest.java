package com.zennono.hula.core.db;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Statements built with Sql, as the DB managers build them, run on SQLite with their values bound
 * to the placeholders in the order the builder wrote them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SqlTest {
    private SQLiteDatabase mDb;

    @Before
    public void setUp() {
        // A new in-memory database for each test, with nothing carried over.
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("create table friend (uid integer primary key, name text, state integer, time integer)");
    }

    @After
    public void tearDown() {
        mDb.close();
    }

    private void insert(int uid, String name, int state, long time) {
        // The values bind in column order: uid, name, state, time.
        mDb.execSQL(Sql.Builder().insertOrReplace("friend").values("uid", "name", "state", "time").build(),
                new Object[]{uid, name, state, time});
    }

    private String names(String sql, String... args) {
        StringBuilder names = new StringBuilder();
        try (Cursor cursor = mDb.rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                names.append(cursor.getString(0)).append(' ');
            }
        }
        return names.toString().trim();
    }

    @Test
    public void builtStatementsWriteAndReadRows() {
        insert(1, "Ann", 1, 300);
        insert(2, "bob", 1, 100);
        insert(3, "Cid", 0, 200);
        // insert or replace keeps one row per key
        insert(3, "Cid", 1, 200);

        // Values bind set columns first, then the where column: name "Bob", time 400, uid 2.
        mDb.execSQL(Sql.Builder().update("friend").set("name", "time").whereEquals("uid").build(),
                new Object[]{"Bob", 400, 2});

        String select = Sql.Builder().select("name").from("friend")
                .whereEquals("state").andGreater("time").orderByDesc("time").limit().offset().build();
        assertEquals("select name from friend where state=? and time>? order by time DESC limit ? offset ?", select);
        // Rows with state 1 and time over 150, newest first: Bob 400, Ann 300, Cid 200; limit 1
        // offset 1 then gives only Ann.
        assertEquals("Bob Ann Cid", names(select, "1", "150", "10", "0"));
        assertEquals("Ann", names(select, "1", "150", "1", "1"));

        assertEquals("Ann Cid", names(Sql.Builder().select("name").from("friend")
                .whereIn("uid", new int[]{1, 3}).orderByAsc("uid").build()));
        assertEquals("Bob", names(Sql.Builder().select("name").from("friend")
                .whereEquals("name").noCase().build(), "BOB"));
        // Three rows, because the second insert of uid 3 replaced the first.
        assertEquals("3", names(Sql.Builder().count(1).from("friend").build()));

        // Both where columns must match, so only uid 1 with state 1 is deleted.
        mDb.execSQL(Sql.Builder().delete("friend").whereEquals("uid", "state").build(), new Object[]{1, 1});
        assertEquals("Bob Cid", names(Sql.Builder().select("name").from("friend").orderBy("uid").build()));
    }
}
