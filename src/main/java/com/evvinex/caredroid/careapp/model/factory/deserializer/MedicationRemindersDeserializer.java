/*
 * Turns a JSON element into a MedicationReminders model, keeping the element's JSON text as the
 * model's content version and clearing a medications link that carries no ids.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.MedicationReminders;
import com.evvinex.caredroid.careapp.model.MedicationsLink;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class MedicationRemindersDeserializer implements JsonDeserializer<MedicationReminders> {
    @Override
    public MedicationReminders deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // The element's compact JSON text serves both as the content version and as the input for
        // the parse on the next line.
        String contentVersion = json.toString();
        MedicationReminders reminder = GsonFactory.getCacheFactory().fromJson(contentVersion, MedicationReminders.class);
        reminder.setContentVersion(contentVersion);
        MedicationsLink links = reminder.getMedicationsLink();
        if (links != null) {
            // A link whose id list is null or has zero entries becomes null, so callers only see a
            // link that names at least one medication.
            if (links.getIds() == null || links.getIds().size() == 0) {
                reminder.setMedicationsLink(null);
            }
        }
        return reminder;
    }
}
