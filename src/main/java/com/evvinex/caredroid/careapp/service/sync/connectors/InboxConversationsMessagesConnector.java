/*
 * Runs a person's whole inbox sync as one step: it posts an InboxSyncEvent start, syncs
 * conversations through its own InboxConversationsConnector, then, unless the strategy is
 * FULL_BY_USER_PREFETCH, syncs the messages of each stored conversation through its
 * InboxMessagesConnector. A finish event follows success. An exception thrown inside these steps
 * is caught and reported as a failed InboxSyncEvent instead of reaching the caller. Both child
 * connectors are built with networkSync true and kept for the life of this object.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;
import android.content.SyncResult;

import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.InboxSyncEvent;
import com.evvinex.caredroid.careapp.model.InboxConversation;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.InboxConversationDao;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BaseConnector;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

/**
 * Apply the synchronization of the inbox of a person by launching:
 * - Load all the inbox conversation.
 * - Load all the inbox messages for each conversation.
 */
public class InboxConversationsMessagesConnector extends BaseConnector {

    /**
     * Entity names reported by supportedEntities; the same array is returned on every call.
     */
    public static final String[] SUPPORTED_ENTITIES = {"conversations", "inbox", "message"};

    /**
     * Public and not final, so callers can replace the connector used for the conversation step.
     */
    public InboxConversationsConnector mInboxConversationsConnector = new InboxConversationsConnector(true);

    public InboxMessagesConnector mInboxMessagesConnector = new InboxMessagesConnector(true);

    public InboxConversationsMessagesConnector() {
        // Passes true as the base connector's flag.
        super(true);
    }

    @Override
    public String[] supportedEntities() {
        return SUPPORTED_ENTITIES;
    }

    @Override
    public void sync(Context context, final Content content, Session session, SyncParameters syncParameters, Object models, final SyncResult syncResult) throws Exception {

        // models must be a Person; the cast sits outside the try, so a wrong type throws
        // ClassCastException to the caller with no failed event.
        Person person = (Person) models;
        try {
            // Broadcast start event
            EventProvider.BUS.post(InboxSyncEvent.start(person.getLocalId()));

            // First load all inbox
            mInboxConversationsConnector.sync(context, content, session, syncParameters, models, syncResult);

            // Then load all messages of full inbox sync
            // (except in case of PREFETCH)
            if (syncParameters.getStrategy() != SyncParameters.Strategy.FULL_BY_USER_PREFETCH) {
                // The cast requires the content layer to return an InboxConversationDao for
                // InboxConversation.
                final InboxConversationDao conversationDao = (InboxConversationDao) content.getBaseDao(InboxConversation.class);
                QueryBuilder<InboxConversation, Long> aicBuilder = conversationDao.queryBuilder();

                // Only this person's settled conversations qualify: not draft, deleted, being
                // edited or new, and with a non-null id, so local-only conversations get no
                // message fetch.
                List<InboxConversation> conversations = aicBuilder.where()
                        .eq("person_local_id", person.getLocalId()).and()
                        .eq("is_draft", false).and()
                        .eq("is_deleted", false).and()
                        .eq("is_editing", false).and()
                        .eq("is_new", false).and()
                        .isNotNull("id")
                        .query();

                // Conversations are synced one at a time; an exception from one stops the loop and
                // skips the rest and the finish event.
                for (InboxConversation conversation : conversations) {
                    mInboxMessagesConnector.sync(context, content, session, syncParameters, conversation, syncResult);
                }
            }

            // Broadcast finish event
            EventProvider.BUS.post(InboxSyncEvent.finish(person.getLocalId()));
        } catch (Exception e) {
            // After posting the failure the exception is swallowed, so the caller sees a normal
            // return.
            EventProvider.BUS.post(InboxSyncEvent.failed(person.getLocalId(), new CareAppException("Failed to sync inbox for person", e)));
        }
    }
}
