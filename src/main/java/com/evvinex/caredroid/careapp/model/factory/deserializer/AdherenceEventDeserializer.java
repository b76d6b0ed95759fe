/*
 * Maps a JSON element to an AdherenceEvent through the Gson instance from
 * GsonFactory.getCacheFactory(). It then records the element's serialized JSON text on the result
 * as its content version.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.AdherenceEvent;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class AdherenceEventDeserializer implements JsonDeserializer<AdherenceEvent> {

    @Override
    public AdherenceEvent deserialize(final JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        final AdherenceEvent adherenceEvent = GsonFactory.getCacheFactory().fromJson(json, AdherenceEvent.class);
        // The text comes from the already-parsed element, so it is taken after mapping rather than
        // from a separate raw string.
        adherenceEvent.setContentVersion(json.toString());
        return adherenceEvent;
    }
}
