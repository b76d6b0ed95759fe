/*
 * Maps string keys to Status entries and round-trips the whole map through JSON with the shared
 * cache Gson instance.
 */
package com.evvinex.caredroid.careapp.model;

import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class MedicationScan$BelovedsScanStatus extends HashMap<String, MedicationScan$Status> {
    private static Type getType() {
        return new TypeToken<HashMap<String, MedicationScan$Status>>() {
        }.getType();
    }

    public static MedicationScan$BelovedsScanStatus deserialize(String json) {
        MedicationScan$BelovedsScanStatus status = GsonFactory.getCacheFactory().fromJson(json, MedicationScan$BelovedsScanStatus.class);
        // Gson gives null for null or empty input, so an empty map is returned instead and callers
        // never receive null.
        if (status == null) {
            return new MedicationScan$BelovedsScanStatus();
        }
        return status;
    }

    public String serialize() {
        // The explicit map type makes Gson write each entry with its Status value.
        return GsonFactory.getCacheFactory().toJson(this, getType());
    }
}
