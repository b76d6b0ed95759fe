/*
 * Writes a MedicationScan's image UUIDs into a JSON object under the single key image_uuids,
 * either as an array of strings or as the primitive built from null when there are none.
 */
package com.evvinex.caredroid.careapp.model.factory.serializer;

import com.evvinex.caredroid.careapp.model.MedicationScan;
import com.evvinex.caredroid.careapp.model.MedicationScan$Uuids;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class MedicationScanSerializer implements JsonSerializer<MedicationScan> {
    @Override
    public JsonElement serialize(MedicationScan src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject result = new JsonObject();

        MedicationScan$Uuids uuids = src.getImageUuids();

        // Both a missing Uuids holder and a holder whose list has no entries take this branch, so
        // image_uuids is present in every result.
        if (uuids == null || uuids.get().size() <= 0) {
            result.add("image_uuids", GsonFactory.getPrimitiveFromString(null));
        } else {
            JsonArray uuidsList = new JsonArray();
            for (String uuid : uuids.get()) {
                uuidsList.add(GsonFactory.getPrimitiveFromString(uuid));
            }
            result.add("image_uuids", uuidsList);
        }

        return result;
    }
}
