/*
 * Sends new inbox messages to the server and stores the messages that come back in the response.
 * post builds a POST to people/{person id}/inbox/{conversation id}/messages and attaches an
 * InboxMessagesHandler. That handler's parse walks the response object and feeds the "messages"
 * array through handleMessages into the message DAO. For GET requests only, parse then deletes the
 * local messages of the conversation that the response did not list. The two get overloads send no
 * request.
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
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.InboxMessageDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.api.base.SimpleModuleApi;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler;
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.sql.SQLException;

import org.apache.commons.io.IOUtils;

import app.util.SharedHelpers;

public final class InboxMessageApi extends SimpleModuleApi {

  //region Handlers
  public static class InboxMessagesHandler extends BaseJsonHandler {

    /**
     * Conversation whose local id is set on each parsed message and used to scope the
     * stale-message set. parse dereferences it, so it must not be null.
     */
    public final InboxConversation mLocalConversation;
    public final InboxMessage mLocalMessage;

    /**
     * The local message's local id becomes the back-reference id later passed to
     * ContentProcessor.handle; with no local message it is 0.
     */
    public InboxMessagesHandler(long ownerId, InboxConversation localConversation, InboxMessage localMessage) {
      super(ownerId, localMessage != null ? localMessage.getLocalId() : 0);
      mLocalConversation = localConversation;
      mLocalMessage = localMessage;
    }

    /**
     * Reads a JSON array of messages, so the reader must sit at the array start. Each message gets
     * the conversation's local id before it is handled. Its server id is then removed from
     * staleRefs, so only rows absent from the array remain there. An empty array stores nothing
     * and leaves staleRefs unchanged.
     */
    public static void handleMessages(final Content content, JsonReader reader, Gson gson, final InboxConversation conversation,
                               final long backRefLocalId, ContentProcessor.StaleRefs staleRefs)
        throws IOException, RemoteException, OperationApplicationException, HandlerException, SQLException {
      if (Log.isLoggable("CZSync", Log.DEBUG)) {
        Log.d(InboxMessagesHandler.class.getSimpleName(), "Starting handling messages");
      }
      InboxMessageDao inboxMessageDao = (InboxMessageDao) content.getBaseDao(InboxMessage.class);

      reader.beginArray();
      while (reader.hasNext()) {
        InboxMessage message = gson.fromJson(reader, InboxMessage.class);
        message.mConversationLocalId = conversation.getLocalId();
        ContentProcessor.handle(inboxMessageDao, message, backRefLocalId);
        staleRefs.remove(message.getId());
      }
      reader.endArray();
      if (Log.isLoggable("CZSync", Log.DEBUG)) {
        Log.d(InboxMessagesHandler.class.getSimpleName(), "End handling messages");
      }
    }

    @Override
    public void parse(Context context, HttpRequest request, HttpResponse response, Content content)
        throws HandlerException, IOException, RemoteException, SQLException, OperationApplicationException {
      if (Log.isLoggable("CZSync", Log.DEBUG)) {
        Log.d(InboxMessagesHandler.class.getSimpleName(), SharedHelpers.newBuilderFrom("request=").append(request.toString()).toString());
      }
      JsonReader reader = new JsonReader(response.mReader);
      try {
        Gson gson = GsonFactory.getModelsFactoryDeserializer();
        // Filled before parsing from the messages whose conversation_local_id matches this
        // conversation; handleMessages then removes every id it reads.
        ContentProcessor.StaleRefs staleRefs = ContentProcessor.getStaleRefs(content, InboxMessage.class,
            "conversation_local_id", mLocalConversation.getLocalId());
        reader.beginObject();
        while (reader.hasNext()) {
          String name = reader.nextName();
          // Only the "messages" key is read; any other key's value is skipped whole, so unknown
          // fields do not break parsing.
          if (name.equals("messages")) {
            handleMessages(content, reader, gson, mLocalConversation, mBackReferenceId, staleRefs);
          } else {
            reader.skipValue();
          }
        }
        reader.endObject();
        // Pruning runs only after a GET; after the POST built in post, or any other method, the
        // leftover set is not deleted.
        if (request.mHttpMethod == HttpRequest.Method.GET) {
          ContentProcessor.deleteStaleRefs(content, InboxMessage.class, staleRefs);
        }
      } catch (JsonParseException jsonException) {
        throw new HandlerException(request, "Failed to parse: InboxMessagesHandler", jsonException);
      } finally {
        IOUtils.closeQuietly(reader);
      }
    }
  }
  //endregion

  //region instance methods
  @Override
  public LinkedItems get(final Context context, final Session session, final SyncParameters syncParameters, final BaseCachedModel parent) throws Exception {
    // Returns an empty LinkedItems without sending a request; the cast still throws
    // ClassCastException when parent is not an InboxConversation.
    InboxConversation conversation = (InboxConversation)parent;
    return new LinkedItems();
  }

  @Override
  public LinkedItems get(final Context context, final Session session, final SyncParameters syncParameters, final BaseModel parent) throws Exception {
    // Same as the other get overload: no request, an empty result, and the cast still checks the
    // parent type.
    InboxConversation conversation = (InboxConversation)parent;
    return new LinkedItems();
  }

  @Override
  public LinkedItems post(final Context context, final Session session, final SyncParameters syncParameters, final BaseModel parent, final BaseModel child)
      throws Exception {
    InboxConversation conversation = (InboxConversation)parent;
    InboxMessage message = (InboxMessage)child;
    HttpRequest.Builder builder = HttpRequest.Builder.newUri();
    builder.mSession = session;
    builder.mMethod = HttpRequest.Method.POST;
    builder.append("people");
    builder.append(conversation.getPersonId());
    builder.append("inbox");
    builder.append(conversation.getId());
    builder.append("messages");
    HttpRequest request = builder.build();
    // The body is the message's POST serialization. The handler's owner id is the conversation's
    // person local id, not the server person id set below.
    request.mContent = message.serializeForPost();
    request.setHandler(
        new InboxMessagesHandler(conversation.getPersonLocalId(), conversation, message)
    );
    request.mPersonId = conversation.getPersonId();
    return SharedHelpers.executeRequest(request);
  }
  //endregion
}
