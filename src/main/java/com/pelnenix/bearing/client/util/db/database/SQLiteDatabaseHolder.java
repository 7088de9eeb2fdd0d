/*
 * Wraps the open SQLiteDatabase so callers can reach it directly or get a query builder bound to
 * it; each getSQLiteQueryBuilder call gives a new builder with nothing set.
 */
package com.pelnenix.bearing.client.util.db.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * The app's open database.
 */
public class SQLiteDatabaseHolder {
    private final SQLiteDatabase database;

    public SQLiteDatabaseHolder(SQLiteDatabase database) {
        this.database = database;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public SQLiteQueryBuilderHolder getSQLiteQueryBuilder() {
        return new SQLiteQueryBuilderHolder(database);
    }
}
