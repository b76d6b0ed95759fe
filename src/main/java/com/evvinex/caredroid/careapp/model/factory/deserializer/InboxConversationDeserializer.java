/*
 * Maps a JSON element to an InboxConversation. The element's serialized text is parsed through the
 * cache Gson instance, and that same text is stored as the conversation's content version.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.InboxConversation;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class InboxConversationDeserializer implements JsonDeserializer<InboxConversation> {

    @Override
    public InboxConversation deserialize(final JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Serializing once means the parse input and the stored content version are identical
        // strings.
        final String jsonRaw = json.toString();
        final InboxConversation inboxConversation = GsonFactory.getCacheFactory().fromJson(jsonRaw, InboxConversation.class);
        inboxConversation.setContentVersion(jsonRaw);
        return inboxConversation;
    }
}
