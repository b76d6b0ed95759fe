/*
 * Builds a MedicationScan from a JSON element by parsing the element's text with the cache Gson
 * factory, and stores that same text as the scan's content version.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.MedicationScan;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class MedicationScanDeserializer implements JsonDeserializer<MedicationScan> {
    @Override
    public MedicationScan deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        String contentVersion = json.toString();
        MedicationScan scan = GsonFactory.getCacheFactory().fromJson(contentVersion, MedicationScan.class);
        // The model keeps the exact JSON text it was built from.
        scan.setContentVersion(contentVersion);
        return scan;
    }
}
