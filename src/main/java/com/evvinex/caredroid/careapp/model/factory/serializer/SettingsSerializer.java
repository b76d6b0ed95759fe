/*
 * Builds the settings request body as a "settings" object nested under the root. The time zone and
 * notification read position are written only when both GsonFactory checks on each pass, the
 * Medicare eligibility flag only when it is set, and the strip-meds preference every time. Which
 * string fields go out depends on the model's dirty-field tracking combined with a per-field
 * serialize check, while the boolean fields skip that tracking.
 */
package com.evvinex.caredroid.careapp.model.factory.serializer;

import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.base.DirtyFields;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.utils.SettingsUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class SettingsSerializer implements JsonSerializer<Settings> {

    public static final String TAG = "SettingsSerializer";

    @Override
    public JsonElement serialize(Settings settings, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();
        JsonObject settingsObject = new JsonObject();
        String timeZone = settings.getTimeZone();
        Boolean medicareSelfSelectedEligibility = settings.getMedicareSelfSelectedEligibility();
        String highestNotificationSeqRead = settings.getHighestNotificationSeqRead();
        DirtyFields dirtyFields = settings.getDirtyFields();
        // Both checks must pass before the key is written: the dirty-field check on the current
        // value and the per-model serialize check on the key.
        if (GsonFactory.allowEmpty(dirtyFields, "time_zone", timeZone) && GsonFactory.allowSerialize(settings, "time_zone")) {

            /**
             * The time zone is corrected before it is sent.
             */
            settingsObject.add("time_zone", GsonFactory.getPrimitiveFromString(SettingsUtils.getCorrectedTimeZone(timeZone)));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "highest_notification_seq_read", highestNotificationSeqRead) && GsonFactory.allowSerialize(settings, "highest_notification_seq_read")) {
            settingsObject.add("highest_notification_seq_read", GsonFactory.getPrimitiveFromString(highestNotificationSeqRead));
        }
        // A null Boolean leaves the key out, so only an explicit true or false is sent.
        if (medicareSelfSelectedEligibility != null) {
            settingsObject.add("medicare_self_selected_eligibility", GsonFactory.getPrimitiveFromBoolean(medicareSelfSelectedEligibility));
        }
        if (medicareSelfSelectedEligibility != null) {
            settingsObject.add("medicare_self_selected_eligibility", GsonFactory.getPrimitiveFromBoolean(medicareSelfSelectedEligibility));
        }
        Boolean stripIfPossible = settings.isStripMedsPreference();
        // Unlike the eligibility flag, this key is always written; a null preference goes through
        // getElementFromString with null instead of being dropped.
        settingsObject.add("strip_meds_if_possible", stripIfPossible != null ? GsonFactory.getPrimitiveFromBoolean(stripIfPossible.booleanValue()) : GsonFactory.getElementFromString(null, true));

        jsonObject.add("settings", settingsObject);

        return jsonObject;
    }
}
