/*
 * Syncs comments belonging to journal entries through the generic ModuleConnector, with the
 * journal entry as the parent. Start, finish and failed events are keyed by the journal entry's
 * local id. A failed comment update is swallowed, while a failed creation is rethrown so the
 * caller's own error handling applies.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;

import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.CommentsSyncEvent;
import com.evvinex.caredroid.careapp.model.Comment;
import com.evvinex.caredroid.careapp.model.Journal;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.service.api.CommentApi;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.ModuleConnector;

/**
 * Unlike the other connectors here, the parent type is Journal rather than Person.
 */
public class CommentsConnector extends ModuleConnector<Comment, Journal> {

    // ================================================================================================================
    // CONSTRUCTOR
    // ================================================================================================================

    public CommentsConnector() {
        // Comments are linked to their journal entry through the journal_entry_local_id column.
        super("CommentsConnector", new CommentApi(), "journal_entry_local_id", false);
    }

    // ================================================================================================================
    // MODULECONNECTOR
    // ================================================================================================================

    @Override
    public void onStart(Journal journal) {
        // Listeners filter comment events by the journal entry's local id.
        EventProvider.BUS.post(CommentsSyncEvent.start(journal.getLocalId()));
    }

    @Override
    public void onFailed(Journal journal, Exception exception) {
        // The cause is wrapped with a message naming the journal entry's local id.
        EventProvider.BUS.post(CommentsSyncEvent.failed(journal.getLocalId(), new CareAppException("Error while posting the comment for the journal id=" + journal.getLocalId(), exception)));
    }

    @Override
    public void onFinish(Journal journal) {
        EventProvider.BUS.post(CommentsSyncEvent.finish(journal.getLocalId()));
    }

    @Override
    public void broadcastPutException(Context context, Content content, Exception exception, Comment entity) throws Exception {
        // A failed comment update is silently ignored.
        // Nothing to do
    }

    @Override
    public void broadcastPostException(final Context context, final Content content, final Exception exception, final Comment entity) throws Exception {
        // Rethrowing hands the creation failure back to the calling sync code instead of ending it
        // here.
        throw exception;
    }
}
