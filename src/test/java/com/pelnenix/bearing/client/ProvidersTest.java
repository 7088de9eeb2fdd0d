/*
 * Robolectric tests that the app starts as ApplicationDelegate and that the sponsors and attendee
 * providers answer this app's package but not another. Rows go straight into the database through
 * TestRows.insert. callAs then sets the calling package that the provider sees, and the query runs
 * through the content resolver. A query from another package must come back null.
 */
package com.pelnenix.bearing.client;

import static com.pelnenix.bearing.TestRows.column;
import static com.pelnenix.bearing.TestRows.insert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.pelnenix.bearing.client.eventguide.sponsors.content.SponsorsContentProvider;
import com.pelnenix.bearing.client.model.contentprovider.AttendeeContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContentProvider;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void appStartsAsApplicationDelegate() {
        // StorageManager opens its database only on ApplicationDelegate's context, so the provider
        // tests below rely on both of these holding.
        assertTrue(RuntimeEnvironment.getApplication() instanceof ApplicationDelegate);
        assertNotNull(ApplicationDelegate.getContext());
    }

    @Test
    public void sponsorsAreVisibleSponsorsWithTheirLevelAssetAndLocation() {
        insert("sponsorship_levels", "oid", "L1", "name", "Gold");
        insert("locations", "oid", "LOC1", "name", "Hall A");
        // O1 is a sponsor with a level, a location and an IMAGE_MAIN asset, so one row checks all
        // three joins.
        insert("organizations", "pk", "1", "oid", "O1", "is_sponsor", "y", "sponsorship_level_oid", "L1", "location_oid", "LOC1");
        insert("assets", "entity_table_name", "organizations", "entity_record_oid", "O1", "asset_type", "IMAGE_MAIN", "asset_url", "u1");
        // O2 has is_sponsor n and must be left out, while y, t and 1 on the others all count as
        // sponsor values.
        insert("organizations", "pk", "2", "oid", "O2", "is_sponsor", "n");
        insert("organizations", "pk", "3", "oid", "O3", "is_sponsor", "t");
        // O3 is restricted to group G1, which the user is in, so it stays visible.
        insert("group_restrictions", "group_oid", "G1", "entity_table_name", "organizations", "entity_record_oid", "O3");
        insert("user_groups", "oid", "G1");
        // O4 is restricted to G2, which user_groups lacks, so it must be hidden.
        insert("organizations", "pk", "4", "oid", "O4", "is_sponsor", "1");
        insert("group_restrictions", "group_oid", "G2", "entity_table_name", "organizations", "entity_record_oid", "O4");
        // O5 has no restriction, level, asset or location, and sorts last by _id.
        insert("organizations", "pk", "5", "oid", "O5", "is_sponsor", "1");
        Uri uri = SponsorsContentProvider.getUri();

        callAs(uri, "com.pelnenix.bearing");
        try (Cursor c = resolver.query(uri, null, null, null, "_id")) {
            // Sorted by _id, the kept oids follow their pk values 1, 3 and 5.
            assertEquals(List.of("O1", "O3", "O5"), column(c, "oid"));
            c.moveToFirst();
            // _id carries the organization's pk, 1 for O1.
            assertEquals(1, c.getInt(c.getColumnIndexOrThrow("_id")));
            assertEquals("Gold", c.getString(c.getColumnIndexOrThrow("sponsorship_level")));
            assertEquals("u1", c.getString(c.getColumnIndexOrThrow("asset_url")));
            assertEquals("Hall A", c.getString(c.getColumnIndexOrThrow("location_name")));
            c.moveToLast();
            // O5 has no location row, and location_name reads as an empty string rather than null.
            assertEquals("", c.getString(c.getColumnIndexOrThrow("location_name")));
        }
        // The caller's selection may use the o alias and is combined with the provider's own
        // filters, so it drops only O1.
        try (Cursor c = resolver.query(uri, null, "o.oid <> ?", new String[] {"O1"}, "_id")) {
            assertEquals(List.of("O3", "O5"), column(c, "oid"));
        }
        callAs(uri, "com.example.other");
        // The same query from another package gives null rather than throwing.
        assertNull(resolver.query(uri, null, null, null, null));
    }

    @Test
    public void attendeesArePagedOnlyWithLimitAndOffset() {
        for (int i = 1; i <= 4; i++) {
            insert("attendees", "oid", "A" + i, "contact_id", "C" + i, "sort_index", String.valueOf(i));
            insert("contacts", "oid", "C" + i, "is_linkedin_connection", i % 2 == 0 ? "y" : "n");
        }
        // Only oid is asked for, yet the returned projection also yields is_linkedin_connection,
        // read below.
        String[] projection = AttendeeContentProvider.getProjection(new String[] {"oid"});
        Uri uri = AttendeeContentProvider.getUri("A1");

        callAs(uri, "com.pelnenix.bearing");
        // With limit=2 and offset=1 over four attendees sorted by sort_index, A2 and A3 come back,
        // and their contacts C2 and C3 carry y and n.
        try (Cursor c = resolver.query(Uri.parse(uri + "?limit=2&offset=1"), projection, null, null, "a.sort_index")) {
            assertEquals(List.of("A2", "A3"), column(c, "oid"));
            assertEquals(List.of("y", "n"), column(c, "is_linkedin_connection"));
        }
        // A limit with no offset leaves paging off, so all four rows return.
        try (Cursor c = resolver.query(Uri.parse(uri + "?limit=2"), projection, null, null, "a.sort_index")) {
            assertEquals(4, c.getCount());
        }
        callAs(uri, "com.example.other");
        assertNull(resolver.query(uri, projection, null, null, null));
    }

    /**
     * Sets the package that the provider registered for the URI sees as its caller.
     */
    private static void callAs(Uri uri, String callingPackage) {
        ((ShadowContentProvider) Shadow.extract(ShadowContentResolver.getProvider(uri))).setCallingPackage(callingPackage);
    }
}
