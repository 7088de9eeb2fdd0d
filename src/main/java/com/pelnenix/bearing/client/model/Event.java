package com.pelnenix.bearing.client.model;

/**
 * An event of the guide, a row of the events table.
 */
public class Event extends SyncObject {

    @Override
    protected String getTableName() {
        return "events";
    }

    /** The URL of the event's attendee-attachments endpoint. */
    public String getAttendeeAttachmentsApi() {
        return values.getAsString("attendee_attachments_api");
    }
}
