/*
 * Builds the request body for an inbox conversation: a "conversation" object holding category,
 * subject, the read flag and the attached message under "links". Text fields are written only when
 * non-empty, while read is written only when DirtyFields marks it as changed. The message is
 * delegated to InboxMessageSerializer.toJsonElement with its "message" wrapper kept.
 */
package com.evvinex.caredroid.careapp.model.factory.serializer;

import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.InboxConversation;
import com.evvinex.caredroid.careapp.model.InboxMessage;
import com.evvinex.caredroid.careapp.model.base.DirtyFields;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class InboxConversationSerializer implements JsonSerializer<InboxConversation> {

    @Override
    public JsonElement serialize(InboxConversation theInboxConversation, Type theTypeOfSrc, JsonSerializationContext theContext) {
        DirtyFields dirtyFields = theInboxConversation.getDirtyFields();
        // conversation is the outer wrapper that is returned; conversationRoot, despite its name,
        // is the inner payload.
        JsonObject conversation = new JsonObject();
        JsonObject conversationRoot = new JsonObject();

        // Category

        if (!TextUtils.isEmpty(theInboxConversation.mCategory)) {
            conversationRoot.add("category", GsonFactory.getPrimitiveFromString(theInboxConversation.mCategory));
        }

        // Subject

        if (!TextUtils.isEmpty(theInboxConversation.mSubject)) {
            conversationRoot.add("subject", GsonFactory.getPrimitiveFromString(theInboxConversation.mSubject));
        }

        // Read
        if (dirtyFields != null && dirtyFields.isDirty("read")) {
            conversationRoot.add("read", GsonFactory.getPrimitiveFromBoolean(theInboxConversation.mRead));
        }

        // Data
        InboxMessage inboxMessage = theInboxConversation.mMessage;
        if (inboxMessage != null) {
            // The message arrives wrapped as {"message":{...}}, giving
            // {"conversation":{"subject":...,"links":{"message":{"kind":...,"body":...}}}}.
            conversationRoot.add("links", InboxMessageSerializer.toJsonElement(inboxMessage, true));
        }

        // Conversation

        conversation.add("conversation", conversationRoot);

        return conversation;
    }
}
