/*
 * Builds the JSON body for a CalendarEvent, writing each field only when the event's change
 * tracking allows it. String and number fields are written when both GsonFactory.allowEmpty and
 * GsonFactory.allowSerialize accept their key. The two boolean flags and the assignee and link
 * groups are gated on named dirty markers instead, and are always written when the event has no
 * DirtyFields. The result is a flat object with no root wrapper.
 */
package com.evvinex.caredroid.careapp.model.factory.serializer;

import android.text.TextUtils;
import android.text.format.Time;

import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.model.CalendarEventLinks;
import com.evvinex.caredroid.careapp.model.base.DirtyFields;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.List;

public class CalendarEventSerializer implements JsonSerializer<CalendarEvent> {

    @Override
    public JsonElement serialize(CalendarEvent event, Type typeOfSrc, JsonSerializationContext context) {
        final JsonObject jsonObject = new JsonObject();
        // May be null; in that case every block gated on "fields == null || fields.isDirty(...)"
        // below is written.
        final DirtyFields fields = event.getDirtyFields();

        final String title = event.getTitle();
        final String description = event.getDescription();
        final String location = event.getLocation();
        final String startsAt = event.getStartsAt();
        final String endsAt = event.getEndAt();
        final String createdAt = event.getCreatedAt();
        final String rrule = event.getRRule();
        final boolean isAssignmentRequired = event.isAssignmentRequired();
        final boolean isCustomizedRecurringEvent = event.isCustomizedRecurringEvent();
        final Integer reminder1 = event.getReminder1();
        final Integer reminder2 = event.getReminder2();
        final List<CalendarEvent.ResponsiblePerson> responsiblePersonList = event.getResponsiblePersonList();

        if (GsonFactory.allowEmpty(fields, "title", title) && GsonFactory.allowSerialize(event, "title")) {
            jsonObject.add("title", GsonFactory.getPrimitiveFromString(title));
        }

        if (GsonFactory.allowEmpty(fields, "description", description) && GsonFactory.allowSerialize(event, "description")) {
            jsonObject.add("description", GsonFactory.getPrimitiveFromString(description));
        }

        if (GsonFactory.allowEmpty(fields, "created_at", createdAt) && GsonFactory.allowSerialize(event, "created_at")) {
            jsonObject.add("created_at", GsonFactory.getPrimitiveFromString(createdAt));
        }

        // The flag is written whenever its marker is set, including when its value is false.
        if (fields == null || fields.isDirty("is_customized_recurring_event")) {
            jsonObject.add("is_customized_recurring_event", new JsonPrimitive(isCustomizedRecurringEvent));
        }

        if (GsonFactory.allowEmpty(fields, "location", location) && GsonFactory.allowSerialize(event, "location")) {
            jsonObject.add("location", GsonFactory.getPrimitiveFromString(location));
        }

        // rrule and recurrence_rule are always written together. A non-empty rule sends both, with
        // recurrence_rule carrying the time zone under zone_at_creation. A null or empty rule
        // sends both as JSON null.
        if (GsonFactory.allowEmpty(fields, "rrule", rrule) && GsonFactory.allowSerialize(event, "rrule")) {
            final JsonObject recurrenceRule = new JsonObject();
            // Read from the device each time serialize runs, so the zone recorded is the one in
            // effect when the body is built.
            String currentTimezone = Time.getCurrentTimezone();
            recurrenceRule.add("zone_at_creation", GsonFactory.getPrimitiveFromString(currentTimezone));
            final boolean hasRRule = !TextUtils.isEmpty(rrule);

            jsonObject.add("recurrence_rule", hasRRule ? recurrenceRule : JsonNull.INSTANCE);
            jsonObject.add("rrule", hasRRule ? GsonFactory.getPrimitiveFromString(rrule) : JsonNull.INSTANCE);
        }

        // One marker, "is_responsible_person_changed", controls both assignment_required and
        // responsible_person_ids.
        if (fields == null || fields.isDirty("is_responsible_person_changed")) {
            jsonObject.add("assignment_required", new JsonPrimitive(isAssignmentRequired));
            // Only the server id of the first person in the list is sent, as a single value under
            // the plural key. For a null or empty list, the value sent is whatever
            // getPrimitiveFromString returns for null.
            if (responsiblePersonList != null && responsiblePersonList.size() > 0) {
                jsonObject.add("responsible_person_ids", GsonFactory.getPrimitiveFromString(responsiblePersonList.get(0).getServerId()));
            } else {
                jsonObject.add("responsible_person_ids", GsonFactory.getPrimitiveFromString(null));
            }
        }

        if (GsonFactory.allowEmpty(fields, "starts_at", startsAt) && GsonFactory.allowSerialize(event, "starts_at")) {
            jsonObject.add("starts_at", GsonFactory.getPrimitiveFromString(event.getStartsAt()));
        }

        if (GsonFactory.allowEmpty(fields, "ends_at", endsAt) && GsonFactory.allowSerialize(event, "ends_at")) {
            jsonObject.add("ends_at", GsonFactory.getPrimitiveFromString(event.getEndAt()));
        }

        // The reminders are Integers converted by getPrimitiveFromNumber, so a null reminder is
        // handled by that helper rather than by new JsonPrimitive.
        if (GsonFactory.allowEmpty(fields, "reminder1", endsAt) && GsonFactory.allowSerialize(event, "reminder1")) {
            jsonObject.add("reminder1", GsonFactory.getPrimitiveFromNumber(reminder1));
        }

        if (GsonFactory.allowEmpty(fields, "reminder2", endsAt) && GsonFactory.allowSerialize(event, "reminder2")) {
            jsonObject.add("reminder2", GsonFactory.getPrimitiveFromNumber(reminder2));
        }

        // When this block runs, "links" always carries a refill_reminder entry; with no links
        // object, that entry is the null conversion.
        if (fields == null || fields.isDirty("is_refill_reminders_link_changed")) {
            final CalendarEventLinks links = event.getLinks();
            final JsonObject linksObject = new JsonObject();
            if (links != null) {
                linksObject.add("refill_reminder", GsonFactory.getPrimitiveFromString(links.mRefillReminderMedicationId));
            } else {
                linksObject.add("refill_reminder", GsonFactory.getPrimitiveFromString(null));
            }
            jsonObject.add("links", linksObject);
        }

        return jsonObject;
    }
}
