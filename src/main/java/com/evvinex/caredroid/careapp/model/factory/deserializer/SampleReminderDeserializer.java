/*
 * Parses a SampleReminder with the cache Gson rather than the passed context, then records the
 * compact JSON text it came from as its content version.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.SampleReminder;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class SampleReminderDeserializer implements JsonDeserializer<SampleReminder> {

    @Override
    public SampleReminder deserialize(final JsonElement unprocessedJson, final Type type, final JsonDeserializationContext context) throws JsonParseException {
        // toString gives the element's compact JSON, which is both what gets parsed and what is
        // stored, so object and version never drift apart.
        final String json = unprocessedJson.toString();
        final SampleReminder sampleReminder = GsonFactory.getCacheFactory().fromJson(json, SampleReminder.class);
        sampleReminder.setContentVersion(json);
        return sampleReminder;
    }
}
