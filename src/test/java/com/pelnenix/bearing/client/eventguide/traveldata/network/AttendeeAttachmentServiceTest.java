/*
 * Tests AttendeeAttachmentService end to end against AttachmentServerStub on a local port, serving
 * a temporary JSON file. Setup stores event E1 with its attendee_attachments_api pointing at that
 * server, stores attachment d1 under E1 and signs in by writing a token. Work runs by calling
 * onHandleWork directly with an eventOid extra, and results are read back with the attachments
 * provider's default query.
 */
package com.pelnenix.bearing.client.eventguide.traveldata.network;

import static com.pelnenix.bearing.TestRows.column;
import static com.pelnenix.bearing.TestRows.insert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.traveldata.model.contentprovider.AttachmentsContentProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import stubs.AttachmentServerStub;

@RunWith(RobolectricTestRunner.class)
public class AttendeeAttachmentServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Path attachments;
    private HttpServer server;

    @Before
    public void serveAttachmentsAndSignIn() throws Exception {
        attachments = File.createTempFile("attachments", ".json").toPath();
        // t1 is a full traveldata entry, t2 lacks name and url, o1 is of another kind, and d1 has
        // a deleted_at, so each meets a different rule.
        Files.writeString(attachments, "[{\"oid\":\"t1\",\"kind\":\"traveldata\",\"name\":\"Flight\",\"url\":\"https://x/t1\","
                + "\"updated_at\":\"2026-01-01T00:00:00Z\",\"deleted_at\":null},\n"
                + "{\"oid\":\"t2\",\"kind\":\"traveldata\",\"updated_at\":\"2026-01-02T00:00:00Z\"},\n"
                + "{\"oid\":\"o1\",\"kind\":\"badge\",\"updated_at\":\"2026-01-03T00:00:00Z\"},\n"
                + "{\"oid\":\"d1\",\"kind\":\"traveldata\",\"deleted_at\":\"2026-01-04T00:00:00Z\"}]");
        // Port 0 lets the system pick a free port, read back below to build the endpoint URL.
        server = AttachmentServerStub.start(new InetSocketAddress("127.0.0.1", 0), attachments);
        insert("events", "oid", "E1", "attendee_attachments_api",
                "http://127.0.0.1:" + server.getAddress().getPort() + "/events/E1/attendee_attachments");
        // d1 is stored before any fetch, so the tests can see whether the service removes it;
        // every unchanged case expects it to stay.
        ContentValues deleted = new ContentValues();
        deleted.put("oid", "d1");
        deleted.put("kind", "traveldata");
        app.getContentResolver().insert(AttachmentsContentProvider.getUri("E1").build(), deleted);
        signIn("token-1");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void fetchEnqueuesTheJobWhichStoresTraveldataAndDropsDeleted() {
        AttendeeAttachmentService.fetchAttendeeAttachments(app, "E1");
        // The fetch only schedules work, and the pending job with this id must target the service
        // class.
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(R.id.attendee_attachment_service_job);
        assertEquals(AttendeeAttachmentService.class.getName(), job.getService().getClassName());

        // The job is then run by hand through onHandleWork.
        handle("E1");
        try (Cursor c = AttachmentsContentProvider.defaultQuery(app.getContentResolver(), "E1", null, false)) {
            // Only t1 and t2 remain: o1 is of another kind, and d1, deleted on the server, is gone
            // from E1.
            assertEquals(List.of("t1", "t2"), column(c, "oid"));
            assertEquals("Flight", column(c, "name").get(0));
            // Every stored row gets a last_sync value.
            for (String lastSync : column(c, "last_sync")) assertNotNull(lastSync);
        }
    }

    @Test
    public void nothingChangesWithoutSignInOidEventOrWorkingEndpoint() throws Exception {
        // Each case must leave only d1: no token, an empty oid, an event with no row, an
        // unreadable file and a stopped server.
        signIn(null);
        assertUnchangedAfter("E1");
        signIn("token-1");
        assertUnchangedAfter("");
        assertUnchangedAfter("E9");
        // With the file gone the server answers 500.
        Files.delete(attachments);
        assertUnchangedAfter("E1");
        // A stopped server makes the connection itself fail.
        server.stop(0);
        assertUnchangedAfter("E1");
    }

    private void assertUnchangedAfter(String eventOid) {
        handle(eventOid);
        try (Cursor c = AttachmentsContentProvider.defaultQuery(app.getContentResolver(), "E1", null, false)) {
            assertEquals(List.of("d1"), column(c, "oid"));
        }
    }

    private void handle(String eventOid) {
        Intent intent = new Intent(app, AttendeeAttachmentService.class).putExtra("eventOid", eventOid);
        // Passes the event oid under the eventOid extra to a freshly created service.
        Robolectric.buildService(AttendeeAttachmentService.class).create().get().onHandleWork(intent);
    }

    /**
     * Writing a null token removes the key, so isAuthenticated turns false.
     */
    private void signIn(String token) {
        app.getSharedPreferences(AuthenticationHelper.PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(AuthenticationHelper.TOKEN, token).commit();
    }
}
