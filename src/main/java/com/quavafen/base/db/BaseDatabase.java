/*
 * Wraps a single-table query: subclasses supply the open database and the table name, and query
 * fills in the rest.
 */
package com.quavafen.base.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * A database with one table; subclasses open the database and name the table.
 */
public abstract class BaseDatabase {

    public abstract SQLiteDatabase getDatabase();

    public abstract String getTableName();

    /**
     * Rows of the table; null columns select all of them. Null when the database is not open.
     */
    public Cursor query(String[] columns, String selection, String[] selectionArgs, String orderBy) {
        SQLiteDatabase database = getDatabase();
        if (database == null) {
            return null;
        }
        // No grouping or having clause is applied. The caller owns the returned cursor and must
        // close it, for instance with CursorUtil.close.
        return database.query(getTableName(), columns, selection, selectionArgs, null, null, orderBy);
    }
}
