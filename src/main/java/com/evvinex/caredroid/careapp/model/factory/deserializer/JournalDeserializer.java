/*
 * Maps a JSON element to a Journal and stores the serialized JSON as its content version. Unlike
 * most deserializers here, it parses with GsonFactory.getModelsFactoryDeserializer() instead of
 * the cache factory.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.Journal;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class JournalDeserializer implements JsonDeserializer<Journal> {

    @Override
    public Journal deserialize(final JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        final String jsonRaw = json.toString();
        // The models factory, not the cache factory, determines which adapters apply while the
        // journal's fields are mapped.
        final Journal journal = GsonFactory.getModelsFactoryDeserializer().fromJson(jsonRaw, Journal.class);
        journal.setContentVersion(jsonRaw);
        return journal;
    }
}
