/*
 * Deletes the single inbox conversation named by the action's Uri. start reloads that conversation
 * by local id and, if it is flagged new, deletes it and all of its messages inside a content edit
 * tagged with ENTITY_DELETE_ID; other conversations are handed to the inherited setDeleted
 * instead. Before that edit runs, the action registers on the event bus, and onContentOperation
 * waits for the operation event carrying the same id, then unregisters. On success it calls
 * onFinishActionAsked, which tells conversation observers about the change, requests a sync for
 * the person, records an analytics event and asks the module callback to close.
 */
package com.evvinex.caredroid.careapp.ui.modules.inbox;

import android.app.Activity;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.evvinex.caredroid.careapp.utils.ModuleUtils;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.model.InboxConversation;
import com.evvinex.caredroid.careapp.model.InboxMessage;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.InboxConversationDao;
import com.evvinex.caredroid.careapp.model.dao.InboxMessageDao;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.EntityDeleteAction;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.utils.RunnableExt;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;
import java.util.List;

public final class InboxConversationsDeleteAction extends EntityDeleteAction {

    public static final String TAG = "InboxConversationsDeleteAction";

    // --- Properties

    public static final long ENTITY_DELETE_ID = Authorities.createLoaderId(InboxConversationsDeleteAction.class
            .getSimpleName(), "entityDeleteId");

    // --- Real action

    public InboxConversationsDeleteAction(@NonNull Activity context, @NonNull Uri uri, @Nullable ModuleCallback moduleCallback) {
        super(context, uri, moduleCallback);
    }

    @Override
    public long getEntityId() {
        // The id is parsed from the Uri given at construction, so every lookup and delete acts on
        // the conversation that Uri names.
        return ModuleUri.getEntityId(getUri());
    }

    // --- Action

    @SuppressWarnings("unused")
    @Subscribe
    public void onContentOperation(ContentOperationEvent event) {
        // The bus delivers every content operation event, so only the one tagged with this
        // action's id is handled and unrelated edits cannot finish the action.
        if (event.mLoaderId == ENTITY_DELETE_ID) {
            // Unregistering comes before the result check, so a failed delete also stops
            // listening, and each registration made in start is matched by one unregister.
            EventProvider.BUS.unregister(this);
            // On failure nothing more happens: no notification, no sync and no close request.
            if (CareDroidException.isSuccess(event.mResult)) {
                onFinishActionAsked();
            }
        }
    }

    @Override
    public void onFinishActionAsked() {
        // Without a context the notification and sync are skipped, but the analytics event and the
        // close request still go out.
        if (getContext() != null) {
            long personId = ModuleUri.getPersonId(getUri());

            // Observers of conversation data are told to reload, so open conversation lists drop
            // the removed row.
            Content.get().getSyncableDao(InboxConversation.class, true).notifyContentChanges();

            // The sync is scoped to this person and to content type 46, the same value
            // InboxConversationsFragment returns from getContentType.
            UiUtils.sync(getContext(), personId, new Integer[]{Integer.valueOf(46)});
        }
        Analytics.getInstance().trackModuleEvent("Item removed", "Conversation");
        getModuleCallback().onModuleActionAsked(ModuleUtils.makeDefaultCloseUri(getUri()));
    }

    @Override
    public <T extends BaseCachedModel> void start(@NonNull Class<T> clazz) {
        try {
            if (getContext() != null) {
                final Content content = Content.get();
                final InboxConversationDao conversationDao = (InboxConversationDao) content.getBaseDao(InboxConversation.class);

                // Check the Conversation exists
                QueryBuilder<InboxConversation, Long> queryBuilder = conversationDao.queryBuilder();
                Where<InboxConversation, Long> where = queryBuilder.where();
                where.eq("_id", getEntityId());
                getContext();
                // If no row matches the id, for example because it is already gone, start returns
                // without deleting, registering or closing.
                final InboxConversation conversation = OrmLiteUtils.query(conversationDao, "_id",
                        Long.valueOf(getEntityId()));
                if (conversation != null) {
                    if (conversation.isNew()) {
                        // Registration happens before perform so the completion event for
                        // ENTITY_DELETE_ID cannot arrive before this object is listening.
                        EventProvider.BUS.register(this);
                        content.edit().perform(ENTITY_DELETE_ID, new RunnableExt() {
                            @Override
                            public void run() throws Exception {
                                final Content content = Content.get();

                                // Messages are then found through conversation_local_id using the
                                // local id held by the already loaded object, so removing the
                                // conversation row first does not affect that lookup.
                                conversationDao.deleteById(Long.valueOf(conversation.getLocalId()));

                                // Also remove the associated messages
                                final InboxMessageDao messageDao = (InboxMessageDao) content.getBaseDao(InboxMessage.class);
                                QueryBuilder<InboxMessage, Long> queryBuilder = messageDao.queryBuilder();
                                Where<InboxMessage, Long> where = queryBuilder.where();
                                where.eq("conversation_local_id", conversation.getLocalId());
                                final List<InboxMessage> messages = messageDao.query(queryBuilder.prepare());
                                if (messages != null) {
                                    for (InboxMessage message : messages) {
                                        messageDao.deleteById(Long.valueOf(message.getLocalId()));
                                    }
                                }
                            }
                        }, null);
                    } else {
                        setDeleted(InboxConversation.class, true);
                    }
                }
            }
        } catch (SQLException e) {
            // The SQLException is reported rather than rethrown, so the caller gets no error and
            // the callback is not asked to close.
            CareDroidBugReport.report("Failed to deleted the entity.", e);
        }
    }
}
