/*
 * Maps a JSON element to an AdherenceDataPoint. The Gson instance from
 * GsonFactory.getCacheFactory() does the field mapping, and the element's serialized JSON text is
 * then stored on the result as its content version.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class AdherenceDataPointDeserializer implements JsonDeserializer<AdherenceDataPoint> {

    @Override
    public AdherenceDataPoint deserialize(final JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        final AdherenceDataPoint adherenceDataPoint = GsonFactory.getCacheFactory().fromJson(json, AdherenceDataPoint.class);
        // The text is taken from json.toString(), which serializes the element again, so the
        // object keeps the payload it was built from alongside its mapped fields.
        adherenceDataPoint.setContentVersion(json.toString());
        return adherenceDataPoint;
    }
}
