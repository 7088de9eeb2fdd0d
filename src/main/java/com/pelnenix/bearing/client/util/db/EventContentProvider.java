package com.pelnenix.bearing.client.util.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;

/**
 * A provider over one table of StorageManager's database, whose rows belong to events: the first
 * segment of every URI is the event's oid, kept in the table's event_oid column.
 */
public abstract class EventContentProvider extends ContentProvider {
    private static final String EVENT_OID = "event_oid";

    /**
     * The selection for the URI, built on the caller's selection.
     * @throws IllegalArgumentException for a URI that the provider does not serve
     */
    protected abstract String whereClauseForUri(@NonNull Uri uri, String selection) throws IllegalArgumentException;

    public abstract String getOidColumn();

    public abstract String getTableName();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase database = database();
        if (database == null) return null;
        return database.query(getTableName(), projection, eventWhere(uri, selection),
                eventArgs(uri, selectionArgs), null, null, sortOrder);
    }

    /**
     * Stores the row under the URI's event, replacing the row with the same oid.
     */
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        SQLiteDatabase database = database();
        if (database == null) return null;
        ContentValues row = new ContentValues(values);
        row.put(EVENT_OID, uri.getPathSegments().get(0));
        database.insertWithOnConflict(getTableName(), null, row, SQLiteDatabase.CONFLICT_REPLACE);
        return uri.buildUpon().appendPath(row.getAsString(getOidColumn())).build();
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase database = database();
        if (database == null) return 0;
        return database.update(getTableName(), values, eventWhere(uri, selection),
                eventArgs(uri, selectionArgs));
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase database = database();
        if (database == null) return 0;
        return database.delete(getTableName(), eventWhere(uri, selection), eventArgs(uri, selectionArgs));
    }

    @Override
    public String getType(@NonNull Uri uri) {
        whereClauseForUri(uri, null); // throws for an unknown URI
        return (uri.getPathSegments().size() > 2 ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/") + getTableName();
    }

    private static SQLiteDatabase database() {
        SQLiteDatabaseHolder holder = StorageManager.getInstance().getWritableDatabase();
        return holder == null ? null : holder.getDatabase();
    }

    private String eventWhere(Uri uri, String selection) {
        String where = whereClauseForUri(uri, selection);
        return TextUtils.isEmpty(where) ? EVENT_OID + "=?" : EVENT_OID + "=? AND (" + where + ")";
    }

    /** The event's oid, bound first, before the caller's arguments. */
    private static String[] eventArgs(Uri uri, String[] selectionArgs) {
        String[] args = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
        args[0] = uri.getPathSegments().get(0);
        if (selectionArgs != null) System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
        return args;
    }
}
