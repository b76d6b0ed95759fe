/*
 * Turns one SampleReminder into a request body under "sample_reminders". The reminder's non-empty
 * created_at, type, rrule and remind_at become string fields of one object. starts_at is added
 * only when the recurrence rule parses to an interval above one. The object is wrapped in a
 * one-element array, so callers always get an array, even for a single reminder.
 */
package com.evvinex.caredroid.careapp.model.factory.serializer;

import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.SampleReminder;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.pods.calendarcommon.EventRecurrence;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class SampleRemindersSerializer implements JsonSerializer<SampleReminder> {
    @Override
    public JsonElement serialize(SampleReminder reminder, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject json = new JsonObject();

        JsonObject remindersJson = new JsonObject();

        String createdAt = reminder.getCreatedAt();
        String type = reminder.getType();
        String rrule = reminder.getRRule();
        String remindAt = reminder.getRemindAt();
        String startsAt = reminder.getStartsAt();

        // The rule is parsed before any field is written because its interval decides whether
        // starts_at is sent below, and parsing runs whether or not rrule is empty.
        EventRecurrence recurrence = new EventRecurrence();
        recurrence.parse(rrule);

        if (!TextUtils.isEmpty(createdAt)) {
            remindersJson.add("created_at", GsonFactory.getPrimitiveFromString(createdAt));
        }
        if (!TextUtils.isEmpty(type)) {
            remindersJson.add("type", GsonFactory.getPrimitiveFromString(type));
        }
        if (!TextUtils.isEmpty(rrule)) {
            remindersJson.add("rrule", GsonFactory.getPrimitiveFromString(rrule));
        }
        if (!TextUtils.isEmpty(remindAt)) {
            remindersJson.add("remind_at", GsonFactory.getPrimitiveFromString(remindAt));
        }

        /**
         * Reminders whose recurrence interval is greater than one also carry their "starts_at".
         */
        if (recurrence.interval > 1) {
            // Unlike the fields above, startsAt is not tested for emptiness here; for example, an
            // rrule with INTERVAL=2 gives interval 2, so the key is written with whatever startsAt
            // holds.
            remindersJson.add(
                    "starts_at", GsonFactory.getPrimitiveFromString(startsAt)
            );
        }

        JsonArray remindersJsonArray = new JsonArray();
        remindersJsonArray.add(remindersJson);
        json.add("sample_reminders", remindersJsonArray);

        return json;
    }
}
