/*
 * Synchronizes the messages of one inbox conversation through InboxMessageApi, linking them
 * locally by conversation_local_id. Progress events are InboxMessagesSyncEvent posts keyed by the
 * conversation's person local id, and the failure event also carries the conversation's local id.
 * An update that fails with NotFoundException posts an entity-gone notice, while post failures are
 * ignored.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;

import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.InboxMessagesSyncEvent;
import com.evvinex.caredroid.careapp.model.InboxConversation;
import com.evvinex.caredroid.careapp.model.InboxMessage;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.service.api.InboxMessageApi;
import com.evvinex.caredroid.careapp.service.executor.exception.NotFoundException;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.ModuleConnector;

import app.util.SharedHelpers;

public class InboxMessagesConnector extends ModuleConnector<InboxMessage, InboxConversation> {

    public InboxMessagesConnector(boolean networkSync) {
        // networkSync is passed through unchanged; InboxConversationsMessagesConnector builds this
        // connector with true.
        super(InboxMessagesConnector.class.getSimpleName(), new InboxMessageApi(), "conversation_local_id", networkSync);
    }

    @Override
    public void onFailed(final InboxConversation conversation, final Exception e) {
        // The message ends with the conversation's local id, appended directly rather than through
        // appendLocalId.
        EventProvider.BUS.post(InboxMessagesSyncEvent.failed(conversation.getPersonLocalId(), conversation.getLocalId(), new CareAppException(
                SharedHelpers.newBuilderFrom("Error while loading the message for the conversation id=").append(conversation.getLocalId()).toString(), e)));
    }

    @Override
    public void onStart(final InboxConversation conversation) {
        // Start and finish carry only the person local id, so listeners cannot tell which
        // conversation they belong to.
        EventProvider.BUS.post(InboxMessagesSyncEvent.start(conversation.getPersonLocalId()));
    }

    @Override
    public void onFinish(final InboxConversation conversation) {
        EventProvider.BUS.post(InboxMessagesSyncEvent.finish(conversation.getPersonLocalId()));
    }

    /**
     * Post failures are swallowed here and produce no event.
     */
    @Override
    public void broadcastPostException(Context context, final Content content, final Exception e, final InboxMessage model) throws Exception {
    }

    @Override
    public void broadcastPutException(Context context, final Content content, final Exception e, final InboxMessage model) throws Exception {
        // Only a not-found error posts the entity-gone notice; other update failures are ignored.
        if (e instanceof NotFoundException) {
            SharedHelpers.postEntityGone(context.getString(R.string.module_inbox_message_sync_modification_discards), EventProvider.BUS);
        }
    }
}
