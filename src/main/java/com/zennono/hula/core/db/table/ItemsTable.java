/*
 * Declares items_info, an item catalogue keyed by iid. Each row holds type, subclass, name, icon,
 * price, count, promotion, condition, description, extend and sort. The table is created on
 * upgrades from version 11 or earlier.
 */
package com.zennono.hula.core.db.table;

import net.sqlcipher.database.SQLiteDatabase;

public class ItemsTable implements DBTable {

    public static final String TABLE_NAME = "items_info";

    public static final String IID = "iid";
    public static final String TYPE = "type";
    public static final String SUBCLASS = "subclass";
    public static final String NAME = "name";
    public static final String ICON = "icon";
    public static final String PRICE = "price";
    public static final String COUNT = "count";
    public static final String PROMOTION = "promotion";
    public static final String CONDITION = "condition";
    public static final String DESCRIPTION = "description";
    public static final String EXTEND = "extend";
    public static final String SORT = "sort";

    @Override
    public void onCreateTable(SQLiteDatabase db) {
        // price, count, promotion and condition are text columns, so numbers stored there come
        // back as strings and order as text: "10" sorts before "9". sort is INTEGER and orders
        // numerically. iid is the rowid alias.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                IID + " INTEGER PRIMARY KEY, " +
                TYPE + " INTEGER, " +
                SUBCLASS + " INTEGER, " +
                NAME + " VARCHAR(255), " +
                ICON + " VARCHAR(255), " +
                PRICE + " VARCHAR(255), " +
                COUNT + " VARCHAR(255), " +
                PROMOTION + " VARCHAR(255), " +
                CONDITION + " VARCHAR(255), " +
                DESCRIPTION + " VARCHAR(255), " +
                EXTEND + " VARCHAR(255), " +
                SORT + " INTEGER)");
    }

    @Override
    public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Creates the table when the database was at version 11 or earlier; an existing table
        // stays untouched.
        if (oldVersion <= 11){
            onCreateTable(db);
        }
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
