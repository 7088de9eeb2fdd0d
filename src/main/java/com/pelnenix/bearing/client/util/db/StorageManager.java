/*
 * Holds the app's one SQLite database, bearing.db at version 1, and reopens it whenever the
 * application context changes. getWritableDatabase reads ApplicationDelegate's context, so it
 * returns null until ApplicationDelegate.onCreate has run. On a new file OpenHelper runs each
 * SCHEMA statement in order; an existing version 1 file is opened as it is, and onUpgrade does
 * nothing.
 */
package com.pelnenix.bearing.client.util.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;

/**
 * The app's storage: one per process, holding the app's SQLite database.
 */
public class StorageManager {
    /**
     * Created with the class, so getInstance needs no locking.
     */
    private static final StorageManager instance = new StorageManager();
    /**
     * Only the attachments table marks oid UNIQUE, which lets EventContentProvider's
     * CONFLICT_REPLACE insert overwrite a row with the same oid; in the other tables a repeated
     * oid adds a second row.
     */
    private static final String[] SCHEMA = {
            "CREATE TABLE organizations (pk INTEGER PRIMARY KEY, oid TEXT, featured TEXT, organization_name TEXT,"
                    + " location_name TEXT, location_oid TEXT, sponsorship_level_oid TEXT, is_sponsor TEXT)",
            "CREATE TABLE sponsorship_levels (oid TEXT, name TEXT)",
            "CREATE TABLE locations (oid TEXT, name TEXT)",
            "CREATE TABLE assets (entity_table_name TEXT, entity_record_oid TEXT, asset_type TEXT, asset_url TEXT)",
            "CREATE TABLE group_restrictions (group_oid TEXT, entity_table_name TEXT, entity_record_oid TEXT)",
            "CREATE TABLE user_groups (oid TEXT)",
            "CREATE TABLE attendees (oid TEXT, contact_id TEXT, sort_index INTEGER, visible_on_attendee_list TEXT)",
            "CREATE TABLE contacts (oid TEXT, is_linkedin_connection TEXT)",
            "CREATE TABLE events (oid TEXT, attendee_attachments_api TEXT)",
            "CREATE TABLE attachments (oid TEXT UNIQUE, event_oid TEXT, kind TEXT, name TEXT, url TEXT,"
                    + " updated_at TEXT, last_sync TEXT)",
    };

    /**
     * Compared by identity, so a different Application object causes a reopen even if the old one
     * is equal.
     */
    private Context openedFor;
    private SQLiteDatabaseHolder database;

    public static StorageManager getInstance() {
        return instance;
    }

    /**
     * The database of the running application, opened on first use (and again for a new
     * application, closing the last one's); null while there is no application context to open it on.
     */
    public synchronized SQLiteDatabaseHolder getWritableDatabase() {
        Context context = ApplicationDelegate.getContext();
        if (context != null && context != openedFor) {
            // The old handle is closed before it is replaced, so only the latest database stays
            // open.
            if (database != null) database.getDatabase().close();
            database = new SQLiteDatabaseHolder(new OpenHelper(context).getWritableDatabase());
            openedFor = context;
        }
        // A null context gives null even when a database was opened earlier; that database is kept
        // open, not closed.
        return context == null ? null : database;
    }

    private static class OpenHelper extends SQLiteOpenHelper {
        OpenHelper(Context context) {
            super(context, "bearing.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (String statement : SCHEMA) {
                db.execSQL(statement);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
