/*
 * Holds boolean settings keyed by string in a HashMap. It converts the map to and from JSON with
 * the cache Gson instance, using the same reflective type in both directions.
 */
package com.evvinex.caredroid.careapp.model;

import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class MedicationReminders$SettingsList extends HashMap<String, Boolean> {

    public static MedicationReminders$SettingsList create() {
        return new MedicationReminders$SettingsList();
    }

    /**
     * Returns the JSON text of a new map with no entries, without keeping the map itself.
     */
    public static String createEmpty() {
        return GsonFactory.getCacheFactory().toJson(new
                MedicationReminders$SettingsList(), getType());
    }

    public static MedicationReminders$SettingsList deserialize(final String json) {
        return GsonFactory.getCacheFactory().fromJson(json, getType());
    }

    private static Type getType() {
        // The anonymous TypeToken subclass carries the full type, so Gson builds a
        // MedicationReminders$SettingsList rather than a plain map when parsing.
        return new TypeToken<MedicationReminders$SettingsList>() {
        }.getType();
    }

    public String serialize() {
        return GsonFactory.getCacheFactory().toJson(this, getType());
    }

}
