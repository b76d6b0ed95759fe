/*
 * Syncs a person's inbox conversations and their messages with the server and stores them locally.
 * The overridden entry points cast to Person and InboxConversation and forward to typed methods
 * that build paths under people and inbox. delete attaches no handler, while get, post and put
 * attach an InboxConversationsHandler. For a GET reply, the handler stores each conversation as it
 * is read and buffers the messages. It then links each buffered message to its conversation's
 * local id through a map keyed by server id, and removes stored messages and conversations the
 * reply did not mention. For a POST reply, messages go straight to InboxMessageApi's handler using
 * the conversation that was posted.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.util.Log;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.model.InboxConversation;
import com.evvinex.caredroid.careapp.model.InboxMessage;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.InboxConversationDao;
import com.evvinex.caredroid.careapp.model.dao.InboxMessageDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler;
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems;
import com.evvinex.caredroid.careapp.utils.Reference;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

import app.util.SharedHelpers;

/**
 * Only get and post return LinkedItems; put and delete run the request on HttpExecutor directly.
 */
public final class InboxConversationApi extends BelovedsModuleApi {
    @Override
    public void delete(Context context, Session session, SyncParameters syncParameters, Person head, BaseModel grandparent) throws Exception {
        // grandparent must be an InboxConversation or the cast throws ClassCastException.
        delete(session, head, (InboxConversation) grandparent);
    }

    @Override
    public LinkedItems get(Context context, Session session, SyncParameters syncParameters, BaseModel parent) throws Exception {
        // parent must be a Person; the typed get below does the work.
        return get(context, session, syncParameters, (Person) parent);
    }

    @Override
    public LinkedItems post(Context context, Session session, SyncParameters syncParameters, Person head, BaseModel grandparent)
            throws Exception {
        return post(session, head, (InboxConversation) grandparent);
    }

    @Override
    public void put(Context context, Session session, SyncParameters syncParameters, Person head, BaseModel grandparent) throws Exception {
        put(session, head, (InboxConversation) grandparent);
    }

    @Override
    public void delete(Context context, Session session, SyncParameters syncParameters, BaseModel parent, BaseModel grandparent)
            throws Exception {
        delete(session, (Person) parent, (InboxConversation) grandparent);
    }

    @Override
    public LinkedItems post(Context context, Session session, SyncParameters syncParameters, BaseModel parent, BaseModel grandparent)
            throws Exception {
        return post(session, (Person) parent, (InboxConversation) grandparent);
    }

    @Override
    public void put(Context context, Session session, SyncParameters syncParameters, BaseModel parent, BaseModel grandparent)
            throws Exception {
        put(session, (Person) parent, (InboxConversation) grandparent);
    }

    /**
     * Unlike the other three methods, no handler is set, so this class does not parse the reply.
     */
    public void delete(Session session, Person person, InboxConversation inboxConversation) throws Exception {
        HttpRequest.Builder builder = HttpRequest.Builder.newUri();
        builder.mSession = session;
        builder.mMethod = HttpRequest.Method.DELETE;
        builder.append("people");
        builder.append(person.getId());
        builder.append("inbox");
        builder.append(inboxConversation.getId());
        HttpRequest request = builder.build();
        request.mPersonId = person.getId();
        HttpExecutor.getInstance().execute(request);
    }

    @Override
    public LinkedItems get(Context context, Session session, SyncParameters syncParameters, Person person) throws Exception {
        HttpRequest.Builder builder = HttpRequest.Builder.newUri();
        builder.mSession = session;
        builder.mMethod = HttpRequest.Method.GET;
        // The helper builds the person path from the people and inbox segments.
        HttpRequest request = SharedHelpers.buildPersonRequest(builder, "people", person, "inbox");
        // The one-argument handler leaves mLocalConversation null, so conversations are handled
        // with back reference 0.
        request.setHandler(new InboxConversationsHandler(person.getLocalId()));
        request.mPersonId = person.getId();
        return SharedHelpers.executeRequest(request);
    }

    public LinkedItems post(Session session, Person person, InboxConversation inboxConversation) throws Exception {
        HttpRequest.Builder builder = HttpRequest.Builder.newUri();
        builder.mSession = session;
        builder.mMethod = HttpRequest.Method.POST;
        HttpRequest request = SharedHelpers.buildPersonRequest(builder, "people", person, "inbox");
        request.mContent = inboxConversation.serializeForPost();
        // The conversation itself is passed: its local id becomes the back reference and the
        // object is kept for routing messages in the reply.
        request.setHandler(new InboxConversationsHandler(person.getLocalId(), inboxConversation));
        request.mPersonId = person.getId();
        return SharedHelpers.executeRequest(request);
    }

    public void put(Session session, Person person, InboxConversation inboxConversation) throws Exception {
        HttpRequest.Builder builder = HttpRequest.Builder.newUri();
        builder.mSession = session;
        builder.mMethod = HttpRequest.Method.PUT;
        builder.append("people");
        builder.append(person.getId());
        builder.append("inbox");
        builder.append(inboxConversation.getId());
        HttpRequest request = builder.build();
        request.mContent = inboxConversation.serializeForPost();
        // Same handler as post, so a put reply is parsed with the local conversation available.
        request.setHandler(new InboxConversationsHandler(person.getLocalId(), inboxConversation));
        request.mPersonId = person.getId();
        HttpExecutor.getInstance().execute(request);
    }

    public static class InboxConversationsHandler extends BaseJsonHandler {
        /**
         * Null unless the two-argument constructor is used. parse reads its mMessage field for
         * POST replies, so post must always use that constructor.
         */
        public InboxConversation mLocalConversation = null;

        public InboxConversationsHandler(long mOwnerId) {
            super(mOwnerId);
        }

        public InboxConversationsHandler(long ownerId, InboxConversation conversation) {
            super(ownerId, conversation.getLocalId());
            mLocalConversation = conversation;
        }

        /**
         * For each local id in the stale conversation list, gathers the stored messages with that
         * conversation_local_id and merges them. For example, stale conversations with local ids 4
         * and 9 give one list holding the messages of both; a null list gives an empty result.
         */
        public static ContentProcessor.StaleRefs getMessagesStalesList(Content content, ContentProcessor.StaleRefs oldStaleRefs)
                throws SQLException {
            ContentProcessor.StaleRefs res = new ContentProcessor.StaleRefs();
            if (oldStaleRefs != null) {
                for (long localId : oldStaleRefs.values()) {
                    res.concatenate(ContentProcessor.getStaleRefs(content, InboxMessage.class, "conversation_local_id", localId));
                }
            }
            return res;
        }

        /**
         * Stores each conversation in the array under ownerId. It returns a map from server id to
         * the parsed object and removes each server id from staleRefs.
         */
        public static Map<String, InboxConversation> handleConversations(Content content, JsonReader reader, Gson gson, long ownerId,
                InboxConversation conversation, ContentProcessor.StaleRefs staleRefs) throws IOException, RemoteException,
                OperationApplicationException, HandlerException, SQLException {
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d("InboxConversationsHandler", "Starting handling conversations");
            }
            Map<String, InboxConversation> conversationMap = new HashMap<String, InboxConversation>();
            InboxConversationDao dao = (InboxConversationDao) content.getBaseDao(InboxConversation.class);

            reader.beginArray();
            // With no local conversation the back reference is 0.
            long backref = conversation != null ? conversation.getLocalId() : 0;

            while (reader.hasNext()) {
                InboxConversation conversation1 = gson.fromJson(reader, InboxConversation.class);
                conversation1.setPersonLocalId(ownerId);
                // The map keeps the same object passed to ContentProcessor.handle; handleMessages
                // later reads its local id from here.
                conversationMap.put(conversation1.getId(), conversation1);
                ContentProcessor.handle(dao, conversation1, backref);
                staleRefs.remove(conversation1.getId());
            }
            reader.endArray();

            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d("InboxConversationsHandler", "End handling conversations");
            }
            return conversationMap;
        }

        /**
         * Stores the buffered messages and returns a map from each message's server id to its
         * local id.
         */
        public static ContentProcessor.ParseList handleMessages(Content content, Map<String, InboxConversation> conversationMap,
                List<InboxMessage> messageList) throws SQLException {
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d("InboxConversationsHandler", "Starting handling messages");
            }
            ContentProcessor.ParseList messagesList = new ContentProcessor.ParseList();
            InboxConversationDao conversationDao = (InboxConversationDao) content.getBaseDao(InboxConversation.class);
            InboxMessageDao messageDao = (InboxMessageDao) content.getBaseDao(InboxMessage.class);
            InboxConversation conversation;

            for (InboxMessage message : messageList) {
                // Only conversations from the same reply are in the map; when a message's
                // conversation is absent, its local conversation id is left as parsed.
                conversation = conversationMap.get(message.mConversationId);
                if (conversation != null) {
                    message.mConversationLocalId = conversation.getLocalId();
                }

                // The conversation DAO and the server conversation id are passed along so the
                // message can be tied to its conversation through ContentProcessor.
                Reference messageRef = ContentProcessor.handle(conversationDao, InboxConversation.class, message.mConversationId,
                        messageDao, message);
                // parse uses these keys to strike stored messages off the stale list.
                messagesList.put(message.getId(), messageRef.mLocalId);
            }

            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d("InboxConversationsHandler", "Finish handling messages");
            }
            return messagesList;
        }

        /**
         * Parse the {@link InboxMessage}'s array into a beans list.
         * 
         * @param reader The {@link JsonReader} to parse
         * @param gson The {@link Gson} instance to use for the parsing
         * @return A {@link List} of beans messages to handle
         */
        public static List<InboxMessage> parseMessages(JsonReader reader, Gson gson) throws IOException, RemoteException,
                OperationApplicationException, HandlerException, SQLException {
            List<InboxMessage> messagesList = new ArrayList<InboxMessage>();
            InboxMessage message;

            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d("InboxConversationsHandler", "Starting parsing messages");
            }

            // No database access happens here. Messages are only collected so they can be linked
            // after the whole object is read, since the conversations key may come after the
            // messages key.
            reader.beginArray();
            while (reader.hasNext()) {
                message = gson.fromJson(reader, InboxMessage.class);
                messagesList.add(message);
            }
            reader.endArray();

            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d("InboxConversationsHandler", "Finish parsing messages");
            }
            return messagesList;
        }

        /**
         * Handles a reply object with conversations and messages keys; every other key is skipped.
         */
        @Override
        public void parse(Context context, HttpRequest request, HttpResponse response, Content content) throws HandlerException, IOException,
                RemoteException, SQLException, OperationApplicationException {
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d("InboxConversationsHandler", SharedHelpers.newBuilderFrom("request=").append(request.toString()).toString());
            }
            JsonReader reader = new JsonReader(response.mReader);
            try {
                Gson gson = GsonFactory.getModelsFactoryDeserializer();
                // Stored conversations of this owner; each one the reply names is removed while
                // parsing.
                ContentProcessor.StaleRefs staleConversationRefs = ContentProcessor.getStaleRefs(content, InboxConversation.class,
                        "person_local_id", mOwnerId);
                // Collect stale refs for the messages of the stale conversations
                ContentProcessor.StaleRefs staleMessagesRefs = getMessagesStalesList(content, staleConversationRefs);
                // Empty defaults let handleMessages run even when the reply lacks either key.
                Map<String, InboxConversation> conversationMap = new HashMap<String, InboxConversation>();
                List<InboxMessage> messagesList = new ArrayList<InboxMessage>();

                // Start parsing
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    if (name.equals("conversations")) {
                        // mLocalConversation is null for a GET, giving back reference 0.
                        conversationMap = handleConversations(content, reader, gson, mOwnerId, mLocalConversation, staleConversationRefs);
                    } else if (name.equals("messages")) {
                        // Replies to methods other than POST are only buffered here; of those,
                        // only GET stores them below.
                        if (request.mHttpMethod != HttpRequest.Method.POST) {
                            messagesList = parseMessages(reader, gson);
                        } else if (mLocalConversation.mMessage != null) {
                            // The posted conversation and the local id of its message are passed,
                            // so the returned messages are bound to the local rows that were sent.
                            InboxMessageApi.InboxMessagesHandler.handleMessages(content, reader, gson, mLocalConversation, mLocalConversation
                                    .mMessage.getLocalId(), null);
                        }
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();

                // Conversations are all known at this point, so each buffered message can find its
                // conversation's local id in the map.
                if (request.mHttpMethod == HttpRequest.Method.GET) {
                    // Handle all parsed messages at once
                    ContentProcessor.ParseList messageList = InboxConversationsHandler.handleMessages(content, conversationMap, messagesList);
                    // Messages the reply listed are kept; whatever remains in the list is deleted
                    // next.
                    for (String externalId : messageList.keySet()) {
                        staleMessagesRefs.remove(externalId);
                    }
                    // Delete all unused refs
                    ContentProcessor.deleteStaleRefs(content, InboxMessage.class, staleMessagesRefs);
                    // Messages are deleted before their conversations.
                    ContentProcessor.deleteStaleRefs(content, InboxConversation.class, staleConversationRefs);
                }
            } catch (JsonParseException e) {
                // Only JSON errors are wrapped here; SQL and IO errors propagate as thrown, and
                // the reader is closed either way.
                throw new HandlerException(request, "Failed to parse: InboxConversationsHandler", e);
            } finally {
                IOUtils.closeQuietly(reader);
            }
        }
    }
}
