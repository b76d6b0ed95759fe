/*
 * Builds SyncMarkers straight from the element with the cache Gson, setting no content version and
 * using neither the passed type nor the context.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.base.SyncMarkers;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.internal.Primitives;

import java.lang.reflect.Type;

/**
 * A simple {@link JsonDeserializer} that can initialize a {@link SyncMarkers} instance
 * from the raw incoming JSON
 */
public class SyncMarkersDeserializer implements JsonDeserializer<SyncMarkers> {

    @Override
    public SyncMarkers deserialize(final JsonElement jsonElement, final Type clazz, final JsonDeserializationContext context) throws JsonParseException {
        // Primitives.wrap leaves a non-primitive class as it is, so this only casts the parsed
        // result to SyncMarkers.
        return Primitives.wrap(SyncMarkers.class).cast(GsonFactory.getCacheFactory().fromJson(jsonElement, SyncMarkers.class));
    }
}
