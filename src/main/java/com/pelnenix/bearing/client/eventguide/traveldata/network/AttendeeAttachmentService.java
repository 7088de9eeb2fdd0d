/*
 * Downloads an event's attendee attachments in the background and mirrors them into the local
 * attachments provider. fetchAttendeeAttachments queues an intent carrying the event oid.
 * onHandleWork requires a non-empty oid, an authenticated user, a stored Event and an
 * attendee-attachments endpoint, then calls fetchAttachments. fetchAttachments does a blocking GET
 * and turns each returned object into a delete or an insert. All operations are sent to the
 * attachments provider in a single applyBatch call, with every insert stamped with the same UTC
 * sync time.
 */
package com.pelnenix.bearing.client.eventguide.traveldata.network;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.traveldata.model.Attachment;
import com.pelnenix.bearing.client.eventguide.traveldata.model.contentprovider.AttachmentsContentProvider;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.CompassHttpResult;
import com.pelnenix.util.CCLogger;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * {@link JobIntentService} used to fetch an attendee's attachments from the server
 *
 * Requires the user to be authenticated before attempting to
 * retrieve the attendee attachments.
 */
public class AttendeeAttachmentService extends JobIntentService {
    private static final String TAG = AttendeeAttachmentService.class.getSimpleName();

    /**
     * Safe to call from the UI thread; the work runs later on the JobIntentService background
     * thread.
     */
    public static void fetchAttendeeAttachments(Context context, @NonNull String eventOid) {
        Intent intent = new Intent(context, AttendeeAttachmentService.class);
        intent.putExtra("eventOid", eventOid);
        enqueueWork(context, intent);
    }

    public static void enqueueWork(Context context, Intent work) {
        // JobIntentService requires the same job id for every enqueue of this service class, so
        // all requests share this resource id.
        enqueueWork(context, AttendeeAttachmentService.class, R.id.attendee_attachment_service_job, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // onHandleWork runs on a worker thread, which is why the synchronous network call further
        // down is allowed.
        String eventOid = intent.getStringExtra("eventOid");

        // A missing oid or an unauthenticated user drops the job silently; nothing reschedules it.
        if (TextUtils.isEmpty(eventOid)) return;
        if (!AuthenticationHelper.isAuthenticated()) return;

        // The event comes from local storage; if it has not been synced yet the job ends here.
        Event event = SyncObject.findFirstByOid(Event.class, eventOid);

        if (event == null) {
            return;
        }

        String attendeeAttachmentUrl = event.getAttendeeAttachmentsApi();

        if (!TextUtils.isEmpty(attendeeAttachmentUrl)) {
            fetchAttachments(eventOid, attendeeAttachmentUrl);
        }
    }

    protected void fetchAttachments(@NonNull String eventOid, String url) {
        // Requests kind "traveldata" and includes deleted records, which the loop below turns into
        // local deletes via deleted_at.
        Uri uri = Uri.parse(url).buildUpon()
                .appendQueryParameter("inline", Integer.toString(Integer.MAX_VALUE))
                .appendQueryParameter("kind", "traveldata")
                .appendQueryParameter("deleted", "included")
                .build();

        CompassHttpResult compassHttpResult = CompassHttpClient.getInstance().synchronousGet(uri.toString());
        // On a null result or an error the failure is logged and local attachment rows are left
        // untouched.
        if(compassHttpResult == null || compassHttpResult.getError() != null) {
            CCLogger.warn(AttendeeAttachmentService.class, "fetchAttachments", "error getting result");
            return;
        }

        // Computed once before the loop so every row inserted in this run carries an identical
        // last_sync value, formatted with a colon-separated UTC offset.
        DateTime now = new DateTime(DateTimeZone.UTC);
        String lastSyncDate = now.toString(DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZZ"));
        // A result that is not a JSON array is ignored without logging.
        if(compassHttpResult.getResult() != null && compassHttpResult.getResult().getObject() instanceof JSONArray) {
            JSONArray entityArray = (JSONArray) compassHttpResult.getResult().getObject();

            uri = AttachmentsContentProvider.getUri(eventOid).build();
            // Capacity matches the array length; skipped entries simply leave it unused.
            ArrayList<ContentProviderOperation> cpo = new ArrayList<>(entityArray.length());

            for (int i = 0; i < entityArray.length(); ++i) {
                JSONObject entityObject = entityArray.optJSONObject(i);

                // Array elements that are not JSON objects are skipped.
                if (entityObject == null) {
                    continue;
                }

                // handle this attachment's deletion.
                if (!entityObject.isNull("deleted_at")) {
                    // The list URI is used, so AttachmentsContentProvider.whereClauseForUri keeps
                    // this oid selection as is.
                    cpo.add(ContentProviderOperation.newDelete(uri)
                            .withSelection("oid=? ", new String[] {entityObject.optString("oid")})
                            .build());
                } else { // handle this attachment's insertion.
                    ContentValues valuesToInsert = Attachment
                            .buildAttachmentFromJSON(entityObject)
                            .getContentValues();
                    // Records when this row was written by a sync.
                    valuesToInsert.put("last_sync", lastSyncDate);
                    cpo.add(ContentProviderOperation.newInsert(uri)
                            .withValues(valuesToInsert)
                            .build());
                }
            }

            // All deletes and inserts go in one applyBatch call; any exception is logged and not
            // rethrown, so the job ends normally.
            try {
                ApplicationDelegate.getContext().getContentResolver()
                        .applyBatch("com.pelnenix.appIYckw5j7mC.attachments.provider", cpo);
            } catch (Exception e) {
                CCLogger.error(TAG, "fetchAttachments", e.toString(), e);
            }
        }
    }
}
