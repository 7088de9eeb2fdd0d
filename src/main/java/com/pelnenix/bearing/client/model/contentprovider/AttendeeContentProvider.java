/*
 * Serves attendee rows, joined with each attendee's contact, to calling packages that pass the
 * inherited package check. getUri builds a caller-scoped URI. query joins attendees (alias a) with
 * contacts, applies optional limit and offset query parameters and registers the cursor for change
 * notifications on the request URI. getProjection prefixes attendee column names with "a." and
 * adds the extra columns callers need. insert returns null, while update and delete return 0.
 */
package com.pelnenix.bearing.client.model.contentprovider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.util.contentproviderutil.SecureContentProvider;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;
import com.pelnenix.bearing.client.util.db.database.SQLiteQueryBuilderHolder;

import java.util.ArrayList;

/**
 * Simple ContentProvider for attendees.
 *
 * This class queries both the attendees and contacts
 * tables in order to display all information to the user.
 *
 * To get the base Attendee Uri, use {@link #getUri(String)}.
 *
 * The uri is as follows:
 *
 * attendee/callerOid/
 */
public class AttendeeContentProvider extends SecureContentProvider {
    private static final String TAG = EventContentProvider.class.getSimpleName();

    /**
     * callerOid is inserted as is: "abc" gives "attendee/abc/", and null gives "attendee/null/"
     * through string concatenation.
     */
    private static String getBasePath(String callerOid) {
        return "attendee/" + callerOid + "/";
    }

    /**
     * query reads only query parameters from the URI, so the callerOid segment does not filter
     * results.
     */
    public static Uri getUri(String callerOid) {
        return Uri.parse(
                "content://com.pelnenix.appIYckw5j7mC.attendee.provider/" +
                        getBasePath(callerOid)
        );
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        if (!verifyPackageIsAllowed(getCallingPackage(), TAG, "query")) {
            return null;
        }

        // A null database makes query return null instead of a cursor.
        SQLiteDatabaseHolder database = StorageManager.getInstance().getWritableDatabase();

        if (database == null) {
            return null;
        }

        // The outer join keeps attendees that have no matching contact, with the contact columns
        // NULL.
        SQLiteQueryBuilderHolder queryBuilderHolder = database.getSQLiteQueryBuilder();

        //NOTE: Contacts aliased to 'c'
        queryBuilderHolder.setTables(
                String.format("%s a LEFT OUTER JOIN %s c ON a.contact_id = c.oid",
                        "attendees",
                        "contacts"
                )
        );

        try {
            String limit = uri.getQueryParameter("limit");
            String offset = uri.getQueryParameter("offset");

            // Both parameters are needed: limit=20&offset=40 gives "40,20", SQLite's
            // "offset,count" LIMIT form that skips 40 rows and returns 20; if either is missing
            // the query has no limit.
            String limit_offset = null;
            if (limit != null && offset != null) {
                limit_offset = offset + "," + limit;
            }

            Cursor c = queryBuilderHolder.query(projection, selection, selectionArgs, null, null, sortOrder, limit_offset);

            // Observers of this URI are notified, and can re-query, when a change is reported on
            // it through the ContentResolver.
            if (c != null) {
                ContentResolver cr = getContentResolver();
                if (cr != null) {
                    c.setNotificationUri(cr, uri);
                }
            }
            return c;
        } catch (Exception e) {
            // Any query failure is printed and null is returned, the same result a rejected caller
            // gets.
            e.printStackTrace();
        }
        return null;
    }

    @Nullable
    private ContentResolver getContentResolver() {
        // getContext() is null before the provider is attached, so the resolver may be
        // unavailable.
        return getContext() == null ?
                null : getContext().getContentResolver();
    }

    /**
     * {"name"} becomes {"a.name", "a.sort_index", "c.is_linkedin_connection",
     * "a.visible_on_attendee_list"}. A null array throws in the loop, and a column that is also
     * added below appears twice.
     */
    public static String[] getProjection(String[] strProjection) {
        ArrayList<String> projectionList = new ArrayList<>();
        for (String s : strProjection) {
            projectionList.add("a." + s);
        }

        //NOTE: Manually adding necessary columns to retrieve.
        projectionList.add("a.sort_index");
        projectionList.add("c.is_linkedin_connection"); //NOTE: Contacts aliased to 'c'
        projectionList.add("a.visible_on_attendee_list");

        return projectionList.toArray(new String[0]);
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public boolean verifyPackageIsAllowed(String callingPackage, String TAG, String functionName) {
        return super.verifyPackageIsAllowed(callingPackage, TAG, functionName);
    }
}
