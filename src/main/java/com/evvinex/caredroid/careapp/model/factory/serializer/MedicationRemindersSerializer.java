/*
 * Serializes a MedicationReminders model into a body of the form {"medication_reminders":[{...}]}
 * that holds one object. Each of created_at, remind_at and rrule is written only when two
 * GsonFactory checks on the dirty fields and the model both pass. The medications link is written
 * when there are no dirty fields or when the link is flagged as changed.
 */
package com.evvinex.caredroid.careapp.model.factory.serializer;

import com.evvinex.caredroid.careapp.model.MedicationReminders;
import com.evvinex.caredroid.careapp.model.MedicationsLink;
import com.evvinex.caredroid.careapp.model.base.DirtyFields;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class MedicationRemindersSerializer implements JsonSerializer<MedicationReminders> {
    @Override
    public JsonElement serialize(MedicationReminders src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject result = new JsonObject();
        JsonObject root = new JsonObject();

        String createdAt = src.getCreatedAt();
        String rrule = src.getRRule();
        String remindAt = src.getRemindAt();
        MedicationsLink medicationsLink = src.getMedicationsLink();
        DirtyFields dirtyFields = src.getDirtyFields();

        // The same two-check gate is repeated for remind_at and rrule, and a field that fails
        // either check is left out of the object.
        if (GsonFactory.allowEmpty(dirtyFields, "created_at", createdAt)
                && GsonFactory.allowSerialize(src, "created_at")) {
            root.add("created_at", GsonFactory.getPrimitiveFromString(createdAt));
        }

        if (GsonFactory.allowEmpty(dirtyFields, "remind_at", remindAt)
                && GsonFactory.allowSerialize(src, "remind_at")) {
            root.add("remind_at", GsonFactory.getPrimitiveFromString(remindAt));
        }

        if (GsonFactory.allowEmpty(dirtyFields, "rrule", rrule) && GsonFactory.allowSerialize(src, "rrule")) {
            root.add("rrule", GsonFactory.getPrimitiveFromString(rrule));
        }

        // With no dirty-fields set the links entry is always written; otherwise it is written only
        // when the is_medications_link_changed flag is set.
        if (dirtyFields == null || dirtyFields.isDirty("is_medications_link_changed")) {
            JsonObject links = new JsonObject();

            // A missing link, a null id list and an empty id list all send medications as the
            // primitive built from null, rather than leaving the key out.
            if (medicationsLink == null
                    || medicationsLink.getIds() == null
                    || medicationsLink.getIds().size() <= 0) {
                links.add("medications", GsonFactory.getPrimitiveFromString(null));
                root.add("links", links);
            } else {
                // For ids "a" and "b" this produces "links": {"medications": ["a", "b"]}, keeping
                // the order of the list.
                JsonArray references = new JsonArray();

                for (String id : medicationsLink.getIds()) {
                    references.add(GsonFactory.getPrimitiveFromString(id));
                }

                links.add("medications", references);
                root.add("links", links);
            }
        }

        JsonArray reminders = new JsonArray();
        reminders.add(root);
        result.add("medication_reminders", reminders);

        return result;
    }
}
