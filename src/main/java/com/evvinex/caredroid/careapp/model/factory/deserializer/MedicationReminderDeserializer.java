/*
 * Parses a MedicationReminder from the element's serialized JSON with the cache Gson instance and
 * returns it as is. Unlike most deserializers here, it sets no content version.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.MedicationReminder;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class MedicationReminderDeserializer implements JsonDeserializer<MedicationReminder> {

    @Override
    public MedicationReminder deserialize(final JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        final String jsonRaw = json.toString();
        return GsonFactory.getCacheFactory().fromJson(jsonRaw, MedicationReminder.class);
    }
}
