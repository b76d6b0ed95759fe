/*
 * Turns an InboxMessage into JSON holding its kind and body, each only when non-empty. The static
 * toJsonElement is shared with InboxConversationSerializer, and the Gson entry point always
 * requests the "message" wrapper.
 */
package com.evvinex.caredroid.careapp.model.factory.serializer;

import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.InboxMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class InboxMessageSerializer implements JsonSerializer<InboxMessage> {

    /**
     * With withRootWrapper true the result is {"message":{...}}; with false the bare field object
     * is returned and the empty root is discarded. A message whose kind and body are both empty
     * still yields an empty object, never null.
     */
    public static JsonElement toJsonElement(InboxMessage theInboxMessage, boolean withRootWrapper) {
        theInboxMessage.getDirtyFields();
        JsonObject root = new JsonObject();
        JsonObject message = new JsonObject();

        // Kind
        if (!TextUtils.isEmpty(theInboxMessage.mKind)) {
            message.add("kind", new JsonPrimitive(theInboxMessage.mKind));
        }

        // Body

        if (!TextUtils.isEmpty(theInboxMessage.getBody())) {
            message.add("body", new JsonPrimitive(theInboxMessage.getBody()));
        }

        if (withRootWrapper) {
            root.add("message", message);
        }

        return withRootWrapper ? root : message;
    }

    @Override
    public JsonElement serialize(InboxMessage theInboxMessage, Type typeOfSrc, JsonSerializationContext theContext) {
        return toJsonElement(theInboxMessage, true);
    }

}
