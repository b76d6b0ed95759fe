/*
 * Parses a Sample with the cache Gson, calls computeTime on the result, and stores the compact
 * JSON text it was parsed from as its content version; the passed context and type are not used.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class SampleDeserializer implements JsonDeserializer<Sample> {

    @Override
    public Sample deserialize(final JsonElement unproccessedJson, final Type type, final JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        // The same string is both parsed and kept as the version, so the two always match.
        final String json = unproccessedJson.toString();
        final Sample sample = GsonFactory.getCacheFactory().fromJson(json, Sample.class);
        sample.computeTime();
        sample.setContentVersion(json);

        return sample;
    }
}
