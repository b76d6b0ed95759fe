/*
 * Synchronizes a person's inbox conversations through InboxConversationApi, linked locally by
 * person_local_id, and posts InboxConversationsSyncEvent start, finish and failure events for that
 * person. Before a conversation is posted, the earliest matching local message of that
 * conversation is looked up and attached as mMessage, then the conversation goes to the base post.
 * An update that fails with NotFoundException posts an entity-gone notice; post failures are
 * ignored.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;

import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.InboxConversationsSyncEvent;
import com.evvinex.caredroid.careapp.model.InboxConversation;
import com.evvinex.caredroid.careapp.model.InboxMessage;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.InboxMessageDao;
import com.evvinex.caredroid.careapp.service.api.InboxConversationApi;
import com.evvinex.caredroid.careapp.service.executor.exception.NotFoundException;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BelovedModuleConnector;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.util.List;

import app.util.SharedHelpers;

public class InboxConversationsConnector extends BelovedModuleConnector<InboxConversation> {

    public InboxConversationsConnector(boolean networkSync) {
        // networkSync is passed through unchanged; InboxConversationsMessagesConnector builds this
        // connector with true.
        super(InboxConversationsConnector.class.getSimpleName(), new InboxConversationApi(), "person_local_id", networkSync);
    }

    @Override
    public void onFailed(final Person person, final Exception e) {
        // The failure event is keyed by the person's local id, and the message ends with that id
        // appended by SharedHelpers.appendLocalId.
        EventProvider.BUS.post(InboxConversationsSyncEvent.failed(person.getLocalId(), new CareAppException(
                SharedHelpers.appendLocalId(person, SharedHelpers.newBuilderFrom("Error while loading the insurance cards for the id=")), e)));
    }

    @Override
    public void onStart(final Person person) {
        EventProvider.BUS.post(InboxConversationsSyncEvent.start(person.getLocalId()));
    }

    @Override
    public void onFinish(final Person person) {
        EventProvider.BUS.post(InboxConversationsSyncEvent.finish(person.getLocalId()));
    }

    @Override
    public void postEntity(final Context context, final Content content, final Session session, final SyncParameters syncParameters, final Person person, final InboxConversation conversation) throws Exception {

        // The cast requires the content layer to return an InboxMessageDao for InboxMessage.
        final InboxMessageDao messageDao = (InboxMessageDao) content.getBaseDao(InboxMessage.class);
        QueryBuilder<InboxMessage, Long> areBuilder = messageDao.queryBuilder();
        // Restricts to this conversation's messages and adds a boolean condition on is_new with
        // true through SharedHelpers.andBoolEq; ordering by created_at ascending puts the oldest
        // match first.
        Where<InboxMessage, Long> where = SharedHelpers.andBoolEq(true, areBuilder
                .orderBy("created_at", true)
                .where()
                .eq("conversation_local_id", conversation.getLocalId()).and(), "is_new");
        // Also requires the message to be not dirty, not a draft and not being edited; every match
        // is loaded, though only the first is used.
        List<InboxMessage> messages = where
                .eq("is_dirty", false)
                .and().eq("is_draft", false)
                .and().eq("is_editing", false)
                .query();
        // With no match mMessage is reset to null, so a message attached by an earlier call is not
        // carried over.
        if ((messages != null) && (messages.size() > 0)) {
            conversation.mMessage = messages.get(0);
        } else {
            conversation.mMessage = null;
        }
        // The base post runs whether or not a message was found.
        super.postEntity(context, content, session, syncParameters, person, conversation);
    }

    /**
     * Post failures are swallowed here and produce no event.
     */
    @Override
    public void broadcastPostException(Context context, final Content content, final Exception e, final InboxConversation model) throws Exception {
    }

    @Override
    public void broadcastPutException(Context context, final Content content, final Exception e, final InboxConversation model) throws Exception {
        // Only a not-found error posts the entity-gone notice; other update failures are ignored.
        if (e instanceof NotFoundException) {
            SharedHelpers.postEntityGone(context.getString(R.string.module_inbox_conversation_sync_modification_discards), EventProvider.BUS);
        }
    }
}
