/*
 * Serializes one MedicationReminder into the array form {"medication_reminders":[{...}]}, with
 * exactly one reminder in the array. String fields are added when non-empty, and the recurrence
 * rule is also parsed with EventRecurrence so that its interval decides whether starts_at is sent.
 */
package com.evvinex.caredroid.careapp.model.factory.serializer;

import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.MedicationReminder;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.pods.calendarcommon.EventRecurrence;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class MedicationReminderSerializer implements JsonSerializer<MedicationReminder> {

    @Override
    public JsonElement serialize(MedicationReminder theReminder, Type theTypeOfSrc, JsonSerializationContext theContext) {
        JsonObject reminders = new JsonObject();
        JsonObject reminder = new JsonObject();

        String createdAt = theReminder.getCreatedAt();
        String startsAt = theReminder.getStartsAt();
        String rrule = theReminder.getRRule();
        String remindAt = theReminder.getRemindAt();
        String label = theReminder.getLabel();

        // Parsing runs before any field is written, because only the parsed interval is used later
        // and the rrule string itself is sent unchanged.
        EventRecurrence recurrence = new EventRecurrence();
        recurrence.parse(rrule);

        if (!TextUtils.isEmpty(createdAt)) {
            reminder.add("created_at", GsonFactory.getPrimitiveFromString(createdAt));
        }

        if (!TextUtils.isEmpty(rrule)) {
            reminder.add("rrule", GsonFactory.getPrimitiveFromString(rrule));
        }

        if (!TextUtils.isEmpty(remindAt)) {
            reminder.add("remind_at", GsonFactory.getPrimitiveFromString(remindAt));
        }

        if (!TextUtils.isEmpty(label)) {
            reminder.add("label", GsonFactory.getPrimitiveFromString(label));
        }

        // The start date is only sent for recurrences with an interval above one
        if (recurrence.interval > 1) {
            reminder.add("starts_at", GsonFactory.getPrimitiveFromString(startsAt));
        }

        // Always nest the single reminder into an array.
        JsonArray remindersArray = new JsonArray();
        remindersArray.add(reminder);
        reminders.add("medication_reminders", remindersArray);

        return reminders;
    }
}
