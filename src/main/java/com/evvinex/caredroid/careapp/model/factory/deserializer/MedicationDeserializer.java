/*
 * Parses a Medication with the cache Gson instance and then normalises its links. When the links
 * hold neither linked medication ids nor a refill reminder id, they are replaced by null. No
 * content version is set here.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.MedicationLinks;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class MedicationDeserializer implements JsonDeserializer<Medication> {

    @Override
    public Medication deserialize(final JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        final String jsonRaw = json.toString();
        final Medication medication = GsonFactory.getCacheFactory().fromJson(jsonRaw, Medication.class);

        final MedicationLinks medicationLinks = medication.getLinks();
        // Both conditions are checked on the parsed links object, which is read through getLinks
        // before any change.
        final boolean noLinkedMedicationIds = medicationLinks.getIds().isEmpty();
        final boolean noRefillReminderId = TextUtils.isEmpty(medicationLinks.getRefillReminderId());

        // Links are dropped only when both parts are empty. For example, ids [] with refill id ""
        // gives null links, while ids ["m1"] with an empty refill id keeps them.
        if (noLinkedMedicationIds && noRefillReminderId) {
            medication.setMedicationLinks(null);
        }

        return medication;
    }
}
