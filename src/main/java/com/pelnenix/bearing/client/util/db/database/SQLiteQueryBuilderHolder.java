/*
 * Pairs a new SQLiteQueryBuilder with one database, so callers set tables, a projection map and
 * fixed WHERE text first and then query without passing the database again. Each setter goes
 * straight to the builder, so settings add up across calls on the same holder.
 */
package com.pelnenix.bearing.client.util.db.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import java.util.Map;

/**
 * An SQLiteQueryBuilder together with the database that it queries.
 */
public class SQLiteQueryBuilderHolder {
    private final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
    private final SQLiteDatabase database;

    public SQLiteQueryBuilderHolder(SQLiteDatabase database) {
        this.database = database;
    }

    public void setTables(String tables) {
        builder.setTables(tables);
    }

    public void setProjectionMap(Map<String, String> projectionMap) {
        builder.setProjectionMap(projectionMap);
    }

    public void appendWhere(CharSequence where) {
        builder.appendWhere(where);
    }

    public Cursor query(String[] projection, String selection, String[] selectionArgs,
                        String groupBy, String having, String sortOrder) {
        // A null limit adds no LIMIT clause.
        return query(projection, selection, selectionArgs, groupBy, having, sortOrder, null);
    }

    public Cursor query(String[] projection, String selection, String[] selectionArgs,
                        String groupBy, String having, String sortOrder, String limit) {
        // The builder joins any text added by appendWhere to the caller's selection with AND.
        return builder.query(database, projection, selection, selectionArgs, groupBy, having, sortOrder, limit);
    }
}
