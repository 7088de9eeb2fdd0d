/*
 * Maps event-scoped attachment URIs to SQL filters on the attachments table for
 * EventBasedContentProvider, which uses the table name, oid column and where clause supplied here.
 * Static helpers build those URIs with getUri(eventOid) and run common queries through a
 * ContentResolver. defaultQuery adds an optional kind filter and newest-first ordering.
 * whereClauseForUri narrows the selection to one attachment when the URI ends with an attachment
 * oid.
 */
package com.pelnenix.bearing.client.eventguide.traveldata.model.contentprovider;

import android.content.ContentResolver;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.eventguide.model.EventBasedContentProvider;

/**
 * ContentProvider for attachment objects
 * To get the base Attachments uri, use {@link #getUri(String)}.
 *
 * Matched paths:
 *   - All attachments:
 *   {segment}/attachments
 *
 *   - An attachment specified by oid:
 *   {segment}/attachments/oid
 *
 *  Some other methods to consider using:
 *   - {@link #defaultQuery(ContentResolver, String, String, boolean)}
 *   - {@link #defaultQuery(ContentResolver, String, String, String[], boolean)}
 *
 *   @see EventBasedContentProvider
 */
public class AttachmentsContentProvider extends EventBasedContentProvider {

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int CODE_ATTACHMENTS = 1;
    private static final int CODE_ATTACHMENTS_ITEM = 2;
    static {
        // Each "*" matches exactly one path segment, so the first segment is the event oid and, in
        // the item pattern, the third is the attachment oid.
        uriMatcher.addURI("com.pelnenix.appIYckw5j7mC.attachments.provider", "*/attachments", CODE_ATTACHMENTS);
        uriMatcher.addURI("com.pelnenix.appIYckw5j7mC.attachments.provider", "*/attachments/*", CODE_ATTACHMENTS_ITEM);
    }

    /**
     * Returns a Builder rather than a Uri so callers can append an attachment oid segment before
     * calling build().
     */
    public static Uri.Builder getUri(@NonNull String eventOid) {
        return EventBasedContentProvider.getUri("com.pelnenix.appIYckw5j7mC.attachments.provider", eventOid, "attachments");
    }

    /**
     * Helper methods to query the attachments of an event, optionally filtered by kind
     * and ordered by last update.
     */
    public static Cursor defaultQuery(@NonNull ContentResolver contentResolver,
                                      @NonNull String eventOid, @Nullable String kind,
                                      boolean orderByLastUpdated) {
        // A null projection lets the provider return its default column set.
        return defaultQuery(contentResolver, eventOid, kind, null, orderByLastUpdated);
    }
    public static Cursor defaultQuery(@NonNull ContentResolver contentResolver,
                                      @NonNull String eventOid, @Nullable String kind,
                                      @Nullable String[] projection, boolean orderByLastUpdated) {
        Uri attachmentUri = AttachmentsContentProvider.getUri(eventOid).build();

        String selection;
        String[] selectionArgs;
        // TextUtils.isEmpty treats both null and "" as "no kind filter".
        if (TextUtils.isEmpty(kind)) {
            selection = null;
            selectionArgs = null;
        } else {
            // kind is bound as an argument, so quotes or SQL in the value cannot change the
            // statement.
            selection = "kind=? ";
            selectionArgs = new String[] {kind};
        }

        String orderBy = null;
        // Without this flag the order is left to the provider's default.
        if (orderByLastUpdated) orderBy = "updated_at DESC";
        return contentResolver.query(attachmentUri, projection, selection, selectionArgs, orderBy);
    }

    @Override
    protected String whereClauseForUri(@NonNull Uri uri, String selection) throws IllegalArgumentException {
        // List URIs return the caller's selection unchanged; item URIs prefix an oid equality
        // test.
        switch (uriMatcher.match(uri)) {
            case CODE_ATTACHMENTS:
                break;
            case CODE_ATTACHMENTS_ITEM:
                // For ".../evt1/attachments/abc" with selection "kind=?" the result is "oid =
                // 'abc' AND (kind=?)"; sqlEscapeString quotes the oid, and the parentheses keep an
                // OR in the caller's selection from bypassing the oid filter.
                String newSelection = "oid = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment());
                if (!TextUtils.isEmpty(selection)) {
                    newSelection += " AND ("+ selection +")";
                }
                selection = newSelection;
                break;
            // Any URI whose authority or shape matches neither pattern, such as one with extra
            // segments, is rejected here.
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        return selection;
    }

    /**
     * The base provider uses this column and the table name below to build its statements.
     */
    @Override
    public String getOidColumn() {
        return "oid";
    }

    @Override
    public String getTableName() {
        return "attachments";
    }
}
