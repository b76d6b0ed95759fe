/*
 * Parses a Drugstore through the cache Gson instance and records on it the exact JSON text it came
 * from.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.Drugstore;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class DrugstoreDeserializer implements JsonDeserializer<Drugstore>
{
    @Override
    public Drugstore deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException
    {
        // toString() yields the element as compact JSON, so the same string serves both as parser
        // input and as the stored content version.
        final String contentVersion = json.toString();
        final Drugstore drugstore = GsonFactory.getCacheFactory().fromJson(contentVersion, Drugstore.class);
        // Only the content version is set here; every other field comes from the cache factory's
        // mapping.
        drugstore.setContentVersion(contentVersion);
        return drugstore;
    }
}
