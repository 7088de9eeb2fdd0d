package com.pelnenix.bearing.client.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;

/**
 * A record synced from the server, kept by oid in a table of StorageManager's database.
 */
public abstract class SyncObject {
    /** The record's row, column by column. */
    protected final ContentValues values = new ContentValues();

    protected abstract String getTableName();

    /**
     * The first row with that oid in the class's table, or null when there is none.
     */
    public static <T extends SyncObject> T findFirstByOid(Class<T> type, String oid) {
        SQLiteDatabaseHolder database = StorageManager.getInstance().getWritableDatabase();
        if (database == null) return null;
        T object;
        try {
            object = type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(type + " needs a public no-argument constructor", e);
        }
        try (Cursor cursor = database.getDatabase().query(object.getTableName(), null, "oid=?",
                new String[] {oid}, null, null, null, "1")) {
            if (!cursor.moveToFirst()) return null;
            DatabaseUtils.cursorRowToContentValues(cursor, object.values);
            return object;
        }
    }
}
