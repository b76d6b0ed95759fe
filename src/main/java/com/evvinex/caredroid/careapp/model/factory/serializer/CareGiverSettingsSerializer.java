/*
 * Serializes CareGiverSettings for a settings update. Each value is written only when the settings
 * have no DirtyFields or the field is marked dirty. The three notification booleans can also be
 * suppressed as a group by a constructor flag. The result is returned either bare or wrapped under
 * "caregiver_settings".
 */
package com.evvinex.caredroid.careapp.model.factory.serializer;

import com.evvinex.caredroid.careapp.model.CareGiverSettings;
import com.evvinex.caredroid.careapp.model.base.DirtyFields;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class CareGiverSettingsSerializer implements JsonSerializer<CareGiverSettings> {

    /**
     * When true, serialize returns the field object itself; otherwise it nests that object under
     * "caregiver_settings".
     */
    public final boolean mExcludeRoot;
    /**
     * When true, the three receive_* flags are never written, whatever their dirty state.
     */
    public final boolean mExcludeClientValues;

    /**
     * Default form: wrapped output with the client flags included.
     */
    public CareGiverSettingsSerializer() {
        this(false, false);
    }

    /**
     * @param excludeRoot         {@code true} if the root should be removed from the JSON object
     * @param excludeClientValues {@code true} if the client values should be removed
     */
    public CareGiverSettingsSerializer(boolean excludeRoot, boolean excludeClientValues) {
        mExcludeRoot = excludeRoot;
        mExcludeClientValues = excludeClientValues;
    }

    @Override
    public JsonElement serialize(CareGiverSettings careGiverSettingsObject, Type typeOfSrc,
                                 JsonSerializationContext context) {
        final JsonObject jsonObject = new JsonObject();
        final int color = careGiverSettingsObject.getColor();
        final boolean receiveCaregiverSummaryEmails = careGiverSettingsObject.isReceiveCaregiverSummaryEmails();
        final boolean receiveEmailCalendarReminders = careGiverSettingsObject.isReceiveEmailCalendarReminders();
        final boolean receivePushNotificationCalendarReminders = careGiverSettingsObject.isReceivePushNotificationCalendarReminders();
        final String relationship = careGiverSettingsObject.getRelationship();
        final DirtyFields dirtyFields = careGiverSettingsObject.getDirtyFields();

        // color must also be positive, so a dirty color of 0 or below is left out, e.g. color 0
        // gives no "color" key.
        if ((dirtyFields == null || dirtyFields.isDirty("color")) && color > 0) {
            jsonObject.add("color", new JsonPrimitive(color));
        }

        if (!mExcludeClientValues) {
            if (dirtyFields == null || dirtyFields.isDirty("receive_caregiver_summary_emails")) {
                jsonObject.add("receive_caregiver_summary_emails", new JsonPrimitive(receiveCaregiverSummaryEmails));
            }
            if (dirtyFields == null || dirtyFields.isDirty("receive_email_calendar_reminders")) {
                jsonObject.add("receive_email_calendar_reminders", new JsonPrimitive(receiveEmailCalendarReminders));
            }
            if (dirtyFields == null || dirtyFields.isDirty("receive_push_notification_calendar_reminders")) {
                jsonObject
                        .add("receive_push_notification_calendar_reminders", new JsonPrimitive(receivePushNotificationCalendarReminders));
            }
        }

        // relationship is written as JSON null when unset, with no empty check unlike
        // the other strings here.
        if (dirtyFields == null || dirtyFields.isDirty("relationship")) {
            jsonObject.add("relationship", relationship == null ? JsonNull.INSTANCE : new JsonPrimitive(relationship));
        }

        final JsonObject settingsObject;
        // Choose the output shape, e.g. {"color":5} when excluding the root versus
        // {"caregiver_settings":{"color":5}} otherwise.
        if (mExcludeRoot) {
            settingsObject = jsonObject;
        } else {
            settingsObject = new JsonObject();
            settingsObject.add("caregiver_settings", jsonObject);
        }

        return settingsObject;
    }
}
