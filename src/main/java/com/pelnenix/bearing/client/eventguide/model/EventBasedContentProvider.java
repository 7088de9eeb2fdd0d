/*
 * Builds the URIs of event-scoped providers, whose first path segment is the event oid that
 * EventContentProvider binds to the event_oid column.
 */
package com.pelnenix.bearing.client.eventguide.model;

import android.content.ContentResolver;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.pelnenix.bearing.client.util.db.EventContentProvider;

/**
 * An EventContentProvider whose URIs are content://authority/eventOid/path.
 */
public abstract class EventBasedContentProvider extends EventContentProvider {

    public static Uri.Builder getUri(@NonNull String authority, @NonNull String eventOid, @NonNull String path) {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority)
                .appendPath(eventOid).appendPath(path);
    }
}
