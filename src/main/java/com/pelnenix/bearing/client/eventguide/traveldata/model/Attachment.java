package com.pelnenix.bearing.client.eventguide.traveldata.model;

import android.content.ContentValues;

import org.json.JSONObject;

/**
 * An attachment of an attendee's for an event: a travel document, say, with its kind and URL.
 */
public class Attachment {
    private static final String[] FIELDS = {"oid", "kind", "name", "url", "updated_at"};

    private final ContentValues values = new ContentValues();

    /** Reads the fields that the server sends; an absent or null field stays null. */
    public static Attachment buildAttachmentFromJSON(JSONObject json) {
        Attachment attachment = new Attachment();
        for (String field : FIELDS) {
            attachment.values.put(field, json.isNull(field) ? null : json.optString(field));
        }
        return attachment;
    }

    /** The attachment as a row of the attachments table. */
    public ContentValues getContentValues() {
        return new ContentValues(values);
    }
}
