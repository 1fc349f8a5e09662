/*
 * Stands in for SQLCipher's net.sqlcipher.Cursor: the rows of android.database.sqlite under
 * this name (SQLCipher's native libraries can't load on the JVM).
 */
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
