/*
 * Maps a JSON element to a Dossier. It parses the element's serialized text with the cache Gson
 * instance and keeps that same text on the dossier as its content version.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class DossierDeserializer implements JsonDeserializer<Dossier> {

    @Override
    public Dossier deserialize(final JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        final String jsonRaw = json.toString();
        final Dossier dossier = GsonFactory.getCacheFactory().fromJson(jsonRaw, Dossier.class);
        dossier.setContentVersion(jsonRaw);
        return dossier;
    }
}
