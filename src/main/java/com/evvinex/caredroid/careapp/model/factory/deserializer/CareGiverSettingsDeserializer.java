/*
 * Parses CareGiverSettings from JSON with the cache Gson instance and records the serialized JSON
 * as content version. It then makes the object's id equal to its person id.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.CareGiverSettings;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class CareGiverSettingsDeserializer implements JsonDeserializer<CareGiverSettings> {

    @Override
    public CareGiverSettings deserialize(final JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        final String jsonRaw = json.toString();
        final CareGiverSettings careGiverSettings = GsonFactory.getCacheFactory().fromJson(jsonRaw, CareGiverSettings.class);
        careGiverSettings.setContentVersion(jsonRaw);
        // Whatever id was parsed is overwritten by the person id, so settings carry the same
        // identifier as the person they belong to.
        careGiverSettings.setId(careGiverSettings.getPersonId());
        return careGiverSettings;
    }
}
