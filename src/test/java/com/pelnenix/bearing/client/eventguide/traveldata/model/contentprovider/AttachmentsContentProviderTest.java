/*
 * Tests the attachments provider through the content resolver: its default query per event, item
 * URIs, replacing on insert, deletes limited to one event, and refusal of unknown URIs. Before
 * each test four rows go in through the provider's insert, three under E1 and one under E2, and
 * every list below assumes that set.
 */
package com.pelnenix.bearing.client.eventguide.traveldata.model.contentprovider;

import static com.pelnenix.bearing.TestRows.column;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AttachmentsContentProviderTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Before
    public void insertAttachments() {
        insert("E1", "a1", "traveldata", "2026-01-01");
        insert("E1", "a2", "badge", "2026-03-01");
        insert("E1", "a3", "traveldata", "2026-02-01");
        insert("E2", "b1", "traveldata", "2026-04-01");
    }

    @Test
    public void defaultQueryGivesTheEventsAttachmentsNewestFirst() {
        // The default query lists newest updated_at first; a null or empty kind keeps every kind,
        // and traveldata keeps only a3 and a1.
        assertEquals(List.of("a2", "a3", "a1"), oids(AttachmentsContentProvider.defaultQuery(resolver, "E1", null, true)));
        assertEquals(List.of("a2", "a3", "a1"), oids(AttachmentsContentProvider.defaultQuery(resolver, "E1", "", true)));
        assertEquals(List.of("a3", "a1"), oids(AttachmentsContentProvider.defaultQuery(resolver, "E1", "traveldata", true)));
    }

    @Test
    public void itemUriInsertAgainAndDeleteWorkOnOneRow() {
        // An item URI is the event URI plus the attachment oid, the same URI that insert returns.
        Uri item = AttachmentsContentProvider.getUri("E1").appendPath("a1").build();
        assertEquals(List.of("a1"), oids(resolver.query(item, null, null, null, null)));

        // Inserting a1 again gives back the same item URI and, with oid UNIQUE in the attachments
        // table, replaces the row, so the count stays 1 and kind reads badge.
        assertEquals(item, insert("E1", "a1", "badge", "2026-05-01"));
        try (Cursor c = resolver.query(item, new String[] {"kind"}, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("badge", c.getString(0));
        }

        Uri attachments = AttachmentsContentProvider.getUri("E1").build();
        // A delete on the E1 URI binds E1 first, so b1, stored under E2, matches nothing and 0 is
        // returned.
        assertEquals(1, resolver.delete(attachments, "oid=? ", new String[] {"a1"}));
        assertEquals(0, resolver.delete(attachments, "oid=? ", new String[] {"b1"}));
        assertEquals(List.of("a2", "a3"), oids(AttachmentsContentProvider.defaultQuery(resolver, "E1", null, false)));
    }

    @Test
    public void unknownUriIsRefused() {
        // An extra segment after the item oid is not a URI the provider serves.
        Uri unknown = AttachmentsContentProvider.getUri("E1").appendPath("a1").appendPath("x").build();
        assertThrows(IllegalArgumentException.class, () -> resolver.query(unknown, null, null, null, null));
    }

    private Uri insert(String eventOid, String oid, String kind, String updatedAt) {
        ContentValues values = new ContentValues();
        values.put("oid", oid);
        values.put("kind", kind);
        values.put("updated_at", updatedAt);
        // Each insert passes only oid, kind and updated_at; the row's event comes from the URI.
        return resolver.insert(AttachmentsContentProvider.getUri(eventOid).build(), values);
    }

    private static List<String> oids(Cursor cursor) {
        try (cursor) {
            return column(cursor, "oid");
        }
    }
}
