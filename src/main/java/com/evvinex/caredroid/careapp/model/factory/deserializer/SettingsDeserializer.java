/*
 * Parses Settings with the cache Gson and records the compact JSON text it was parsed from as the
 * content version; the passed type and context are not used.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class SettingsDeserializer implements JsonDeserializer<Settings> {

    @Override
    public Settings deserialize(final JsonElement unprocessedJson, final Type type, final JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        // Computing the string once keeps the parsed object and its recorded version from the same
        // text.
        final String json = unprocessedJson.toString();
        final Settings settings = GsonFactory.getCacheFactory().fromJson(json, Settings.class);
        settings.setContentVersion(json);

        return settings;
    }
}
