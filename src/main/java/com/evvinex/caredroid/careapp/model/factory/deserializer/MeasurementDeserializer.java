/*
 * Maps a JSON element to a Measurement. The element's serialized text is parsed through the cache
 * Gson instance, and that same text is recorded on the measurement as its content version.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class MeasurementDeserializer implements JsonDeserializer<Measurement> {

    @Override
    public Measurement deserialize(final JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        final String jsonRaw = json.toString();
        final Measurement measurement = GsonFactory.getCacheFactory().fromJson(jsonRaw, Measurement.class);
        measurement.setContentVersion(jsonRaw);
        return measurement;
    }
}
