/*
 * Maps a JSON element to an InboxMessage. It parses the element's serialized text with the cache
 * Gson instance and then stores that text on the message as its content version.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.InboxMessage;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class InboxMessageDeserializer implements JsonDeserializer<InboxMessage> {

    @Override
    public InboxMessage deserialize(final JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        final String jsonRaw = json.toString();
        final InboxMessage inboxMessage = GsonFactory.getCacheFactory().fromJson(jsonRaw, InboxMessage.class);
        inboxMessage.setContentVersion(jsonRaw);
        return inboxMessage;
    }
}
