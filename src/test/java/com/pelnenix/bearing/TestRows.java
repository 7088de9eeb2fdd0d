package com.pelnenix.bearing;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelnenix.bearing.client.util.db.StorageManager;

import java.util.ArrayList;
import java.util.List;

/** Puts rows straight into the app's database, as the app's sync would, and reads a cursor's column. */
public final class TestRows {
    /** columnsAndValues: column, value, column, value, ... */
    public static void insert(String table, String... columnsAndValues) {
        ContentValues row = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            row.put(columnsAndValues[i], columnsAndValues[i + 1]);
        }
        StorageManager.getInstance().getWritableDatabase().getDatabase().insertOrThrow(table, null, row);
    }

    public static List<String> column(Cursor cursor, String name) {
        List<String> values = new ArrayList<>();
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            values.add(cursor.getString(cursor.getColumnIndexOrThrow(name)));
        }
        return values;
    }
}
