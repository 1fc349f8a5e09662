/*
 * Builds SQLite statement text by appending fragments to one buffer through chained calls, then
 * returns it from build. Verb methods such as insert, select, update and delete write no leading
 * space, so they start a chain; clause methods add a leading space and follow in SQL order. Values
 * appear as ? markers that the caller binds in the order they occur, while table and column names
 * are copied in as given. For example, Builder().selectAll().from("t").whereEquals("a",
 * "b").orderByDesc("time").limit().build() gives "select * from t where a=? and b=? order by time
 * DESC limit ?", which needs three bound values.
 */
package com.zennono.hula.core.db;

public class Sql {
    private StringBuilder mStringBuilder;
    /**
     * Counts the columns written by the current varargs call. Each such call resets it to 0 and
     * reads it only to put a separator before every column after the first.
     */
    private int mColumnSize;

    public static Sql Builder() {
        return new Sql();
    }

    private Sql() {
        mStringBuilder = new StringBuilder();
    }

    public Sql insert(String table) {
        mStringBuilder.append("insert into ").append(table);
        return this;
    }

    public Sql insertOrReplace(String table) {
        mStringBuilder.append("insert or replace into ").append(table);
        return this;
    }

    public Sql insertOrAbort(String table) {
        mStringBuilder.append("insert or abort into ").append(table);
        return this;
    }

    public Sql insertOrRollback(String table) {
        mStringBuilder.append("insert or rollback into ").append(table);
        return this;
    }

    public Sql insertOrFail(String table) {
        mStringBuilder.append("insert or fail into ").append(table);
        return this;
    }

    public Sql insertOrIgnore(String table) {
        mStringBuilder.append("insert or ignore into ").append(table);
        return this;
    }

    public Sql delete(String table) {
        mStringBuilder.append("delete from ").append(table);
        return this;
    }

    public Sql update(String table) {
        mStringBuilder.append("update ").append(table);
        return this;
    }

    /**
     * Given one argument, Java picks the select(String) overload below. This one joins several
     * names, so select("id", "name") gives "select id, name".
     */
    public Sql select(String... columns) {
        mColumnSize = 0;
        mStringBuilder.append("select ");
        for (String column : columns) {
            if (mColumnSize != 0) {
                mStringBuilder.append(", ");
            }
            mStringBuilder.append(column);
            mColumnSize += 1;
        }
        return this;
    }

    public Sql select(String column) {
        mStringBuilder.append("select ");
        mStringBuilder.append(column);
        return this;
    }

    /**
     * Writes the number itself inside count(), so count(1) gives "select count(1)"; no column name
     * is taken.
     */
    public Sql count(int column) {
        mStringBuilder.append("select count");
        mStringBuilder.append("(");
        mStringBuilder.append(column);
        mStringBuilder.append(")");
        return this;
    }

    public Sql selectAll() {
        mStringBuilder.append("select *");
        return this;
    }

    /**
     * Follows an insert verb and writes the column list and a matching marker list.
     * insert("t").values("a", "b") gives "insert into t (a, b) values (?, ?)", so the caller binds
     * one value per column in the same order.
     */
    public Sql values(String... columns) {
        mColumnSize = 0;
        StringBuilder holder = new StringBuilder();
        mStringBuilder.append(" (");
        holder.append("(");
        for (String column : columns) {
            if (mColumnSize != 0) {
                mStringBuilder.append(", ");
                holder.append(", ");
            }
            mStringBuilder.append(column);
            holder.append("?");
            mColumnSize += 1;
        }
        holder.append(")");
        mStringBuilder.append(")");
        mStringBuilder.append(" values ");
        mStringBuilder.append(holder);
        return this;
    }

    public Sql set(String column) {
        mStringBuilder.append(" set ");
        mStringBuilder.append(column).append("=?");
        return this;
    }

    /**
     * update("t").set("a", "b").whereEquals("id") gives "update t set a=?, b=? where id=?", bound
     * as a, then b, then id.
     */
    public Sql set(String... columns) {
        mColumnSize = 0;
        mStringBuilder.append(" set ");
        for (String column : columns) {
            if (mColumnSize != 0) {
                mStringBuilder.append(", ");
            }
            mStringBuilder.append(column).append("=?");
            mColumnSize += 1;
        }
        return this;
    }

    public Sql from(String table) {
        mStringBuilder.append(" from ").append(table);
        return this;
    }

    /**
     * Wraps a subquery given as text, such as another builder's build() result, as " from (...)".
     */
    public Sql fromChild(String table) {
        mStringBuilder.append(" from (").append(table).append(")");
        return this;
    }

    /**
     * Every where method opens with " where ", so a statement takes only one of them; further
     * conditions go through the and and or methods.
     */
    public Sql where(String column) {
        mStringBuilder.append(" where ").append(column);
        return this;
    }

    public Sql whereEquals(String column) {
        mStringBuilder.append(" where ");
        mStringBuilder.append(column).append("=?");
        return this;
    }

    public Sql whereEquals(String... column) {
        mColumnSize = 0;
        mStringBuilder.append(" where ");
        for (String item : column) {
            if (mColumnSize != 0) {
                mStringBuilder.append(" and ");
            }
            mStringBuilder.append(item).append("=?");
            mColumnSize += 1;
        }
        return this;
    }

    public Sql whereNotEquals(String column) {
        mStringBuilder.append(" where ");
        mStringBuilder.append(column).append("<>?");
        return this;
    }

    public Sql whereNotEquals(String... columns) {
        mColumnSize = 0;
        mStringBuilder.append(" where ");
        for (String column : columns) {
            if (mColumnSize != 0) {
                mStringBuilder.append(" and ");
            }
            mStringBuilder.append(column).append("<>?");
            mColumnSize += 1;
        }
        return this;
    }

    public Sql whereGreater(String... column) {
        mColumnSize = 0;
        mStringBuilder.append(" where ");
        for (String item : column) {
            if (mColumnSize != 0) {
                mStringBuilder.append(" and ");
            }
            mStringBuilder.append(item).append(">?");
            mColumnSize += 1;
        }
        return this;
    }

    public Sql whereLess(String... column) {
        mColumnSize = 0;
        mStringBuilder.append(" where ");
        for (String item : column) {
            if (mColumnSize != 0) {
                mStringBuilder.append(" and ");
            }
            mStringBuilder.append(item).append("<?");
            mColumnSize += 1;
        }
        return this;
    }

    public Sql whereLike(String... column) {
        mColumnSize = 0;
        mStringBuilder.append(" where ");
        for (String item : column) {
            if (mColumnSize != 0) {
                mStringBuilder.append(" and ");
            }
            mStringBuilder.append(item).append(" like ?");
            mColumnSize += 1;
        }
        return this;
    }

    /**
     * Values are written into the text as numbers, not as markers. whereIn("id", new int[]{3, 5})
     * gives " where id in (3, 5)", and an empty array gives " where id in ()".
     */
    public Sql whereIn(String column, int[] inArray) {
        mStringBuilder.append(" where ");
        mStringBuilder.append(column).append(" in ");
        mStringBuilder.append("(");
        int index = 0;
        for (int value : inArray) {
            if (index != 0) {
                mStringBuilder.append(", ");
            }
            mStringBuilder.append(value);
            index++;
        }
        mStringBuilder.append(")");
        return this;
    }

    public Sql and(String column) {
        mStringBuilder.append(" and ").append(column);
        return this;
    }

    /**
     * Writes no where and gives each column its own " and ", so it only extends a condition
     * already opened; andEquals("a", "b") adds " and a=? and b=?".
     */
    public Sql andEquals(String... column) {
        for (String item : column) {
            mStringBuilder.append(" and ").append(item).append("=?");
        }
        return this;
    }

    /**
     * Groups the alternatives in one bracket: andEqualsOr("a", "b") adds " and (a=? or b=?)",
     * needing two values.
     */
    public Sql andEqualsOr(String... column) {
        mColumnSize = 0;
        mStringBuilder.append(" and ");
        mStringBuilder.append("(");
        for (String item : column) {
            if (mColumnSize != 0) {
                mStringBuilder.append(" or ");
            }
            mStringBuilder.append(item).append("=?");
            mColumnSize += 1;
        }
        mStringBuilder.append(")");
        return this;
    }

    public Sql andNotEquals(String... column) {
        for (String item : column) {
            mStringBuilder.append(" and ").append(item).append("<>?");
        }
        return this;
    }

    public Sql andGreater(String... column) {
        for (String item : column) {
            mStringBuilder.append(" and ").append(item).append(">?");
        }
        return this;
    }

    public Sql andLess(String... column) {
        for (String item : column) {
            mStringBuilder.append(" and ").append(item).append("<?");
        }
        return this;
    }

    public Sql andEquals(String column) {
        mStringBuilder.append(" and ").append(column).append("=?");
        return this;
    }

    public Sql andNotEquals(String column) {
        mStringBuilder.append(" and ").append(column).append("<>?");
        return this;
    }

    public Sql andGreater(String column) {
        mStringBuilder.append(" and ").append(column).append(">?");
        return this;
    }

    public Sql andGreaterEquals(String column) {
        mStringBuilder.append(" and ").append(column).append(">=?");
        return this;
    }


    public Sql andLess(String column) {
        mStringBuilder.append(" and ").append(column).append("<?");
        return this;
    }

    public Sql andLike(String column) {
        mStringBuilder.append(" and ").append(column).append(" like ?");
        return this;
    }

    public Sql orEquals(String column) {
        mStringBuilder.append(" or ").append(column).append("=?");
        return this;
    }

    public Sql orNotEquals(String column) {
        mStringBuilder.append(" or ").append(column).append("<>?");
        return this;
    }

    public Sql orderBy(String column) {
        mStringBuilder.append(" order by ").append(column);
        return this;
    }

    public Sql orderByDesc(String column) {
        mStringBuilder.append(" order by ").append(column).append(" DESC");
        return this;
    }

    public Sql orderByAsc(String column) {
        mStringBuilder.append(" order by ").append(column).append(" ASC");
        return this;
    }


    /**
     * Pads raw text with a space on each side, for fragments no other method writes.
     */
    public Sql bracket(String column) {
        mStringBuilder.append(" ").append(column).append(" ");
        return this;
    }

    public Sql asc() {
        mStringBuilder.append(" ASC");
        return this;
    }

    public Sql desc() {
        mStringBuilder.append(" DESC");
        return this;
    }

    /**
     * limit and offset each add one marker, so limit().offset() needs two more bound values, the
     * row count and then the number of rows to skip.
     */
    public Sql limit() {
        mStringBuilder.append(" limit ?");
        return this;
    }

    public Sql offset() {
        mStringBuilder.append(" offset ?");
        return this;
    }

    /**
     * left and right open and close a bracket around whatever is appended between them; the caller
     * must keep them paired.
     */
    public Sql left() {
        mStringBuilder.append(" (");
        return this;
    }

    public Sql right() {
        mStringBuilder.append(") ");
        return this;
    }

    /**
     * Applies to the term just before it: whereEquals("name").noCase() gives " where name=?
     * COLLATE NOCASE", which compares without regard to case.
     */
    public Sql noCase() {
        mStringBuilder.append(" COLLATE NOCASE");
        return this;
    }

    /**
     * Returns everything appended so far without clearing the buffer, so each statement needs a
     * fresh Builder().
     */
    public String build() {
        return mStringBuilder.toString();
    }
}
