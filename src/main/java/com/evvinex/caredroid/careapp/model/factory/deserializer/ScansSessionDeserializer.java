/*
 * Parses a ScansSession with the cache Gson and sets its content version to the compact JSON text
 * it was parsed from; the passed type and context are ignored.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.ScansSession;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class ScansSessionDeserializer implements JsonDeserializer<ScansSession> {
    @Override
    public ScansSession deserialize(final JsonElement unproccessedJson, final Type type, final JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        // The string is built once so parsing and the stored version use identical text.
        final String json = unproccessedJson.toString();
        final ScansSession scansSession = GsonFactory.getCacheFactory().fromJson(json, ScansSession.class);
        scansSession.setContentVersion(json);

        return scansSession;
    }
}
