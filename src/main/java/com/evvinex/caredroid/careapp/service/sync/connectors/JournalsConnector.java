/*
 * Synchronizes a person's journal entries through JournalApi, linked locally by person_local_id,
 * then syncs comments for each settled journal through its own CommentsConnector. Creating a
 * journal that has a local photo first uploads the photo through TempUploadApi and stores the
 * returned upload uuid on the journal, then posts the journal and deletes the local temp file.
 * Deleting a journal also removes its temp photo and every local comment with its
 * journal_entry_local_id. Post failures are rethrown, while update failures are ignored.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;
import android.content.SyncResult;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.JournalsSyncEvent;
import com.evvinex.caredroid.careapp.model.Comment;
import com.evvinex.caredroid.careapp.model.Journal;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.TempUploadFile;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.JournalDao;
import com.evvinex.caredroid.careapp.service.api.JournalApi;
import com.evvinex.caredroid.careapp.service.api.TempUploadApi;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BelovedModuleConnector;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;

import java.io.File;
import java.util.List;

import app.util.SharedHelpers;

public class JournalsConnector extends BelovedModuleConnector<Journal> {

    /**
     * Includes comment because comments are synced by this connector after the journals.
     */
    public static final String[] SUPPORTED_ENTITIES = {"comment", "journal_entry"};

    /**
     * Final and reused on every sync call; it runs only after the journal pass in sync.
     */
    public final CommentsConnector mCommentsConnector = new CommentsConnector();

    public JournalsConnector() {
        // The base flag is false here, unlike the contacts connector.
        super(JournalsConnector.class.getSimpleName(), new JournalApi(), "person_local_id", false);
    }

    @Override
    public String[] supportedEntities() {
        return SUPPORTED_ENTITIES;
    }

    @Override
    public void onFailed(final Person person, final Exception e) {
        // The failure event is keyed by the person's local id, and the message ends with that id.
        EventProvider.BUS.post(JournalsSyncEvent
                .failed(person.getLocalId(), new CareAppException(SharedHelpers.appendLocalId(person, SharedHelpers.newBuilderFrom("Error while loading the journals for the id=")), e)));
    }

    @Override
    public void onStart(final Person person) {
        EventProvider.BUS.post(JournalsSyncEvent.start(person.getLocalId()));
    }

    @Override
    public void onFinish(final Person person) {
        EventProvider.BUS.post(JournalsSyncEvent.finish(person.getLocalId()));
    }

    @Override
    public void postEntity(final Context context, final Content content, final Session session, final SyncParameters syncParameters, final Person person, final Journal journal) throws Exception {
        // A null or empty path means no photo and takes the plain post branch.
        final String path = journal.getPhotoFullUrl();
        if (!TextUtils.isEmpty(path)) {
            try {
                File photo = new File(path);
                // Uploads the file as a JOURNAL_PHOTO with JPEG type; the returned uuid is what
                // links the journal to the upload.
                TempUploadFile tempUploadFile = TempUploadApi.post(context, session,
                        TempUploadFile.create(TempUploadFile.Kind.JOURNAL_PHOTO, "image/jpeg"), photo);
                // An empty uuid leaves the journal's upload uuid unchanged, but the post still
                // goes ahead.
                if (!TextUtils.isEmpty(tempUploadFile.getUuid())) {
                    journal.setPhotoTemporaryUploadUuid(tempUploadFile.getUuid());
                }
            } catch (Exception e) {
                // A failed photo upload aborts the post; server errors are recorded on the journal
                if (e instanceof ServerException) {
                    // Only a ServerException is recorded on the journal through updateRestStatus;
                    // other errors, such as local file failures, leave no record.
                    ContentProcessor.updateRestStatus(content, Journal.class, journal, e, 10);
                }
                // Returning skips the base post, so the journal is not posted in this call.
                return;
            }
            super.postEntity(context, content, session, syncParameters, person, journal);
            // The temp file is deleted only after the base post returns normally; an exception
            // from the post leaves it in place.
            journal.deleteTempFile(context, path);
        } else {
            super.postEntity(context, content, session, syncParameters, person, journal);
        }
    }

    @Override
    public void deleteEntity(final Context context, final Content content, final Person person, final Journal journal) throws Exception {
        // The base deletion runs first; if it throws, the temp file and comments are kept.
        super.deleteEntity(context, content, person, journal);

        // Delete temp file used for creation if it exists
        journal.deleteTempFile(context, journal.getPhotoFullUrl());

        // Also delete comment associated to this journal
        DeleteBuilder commentDeleteBuilder = Content.get().getBaseDao(Comment.class).deleteBuilder();
        commentDeleteBuilder.where().eq("journal_entry_local_id", journal.getLocalId());
        commentDeleteBuilder.delete();
    }

    @Override
    public void broadcastPostException(Context context, final Content content, final Exception e, final Journal model) throws Exception {
        // Rethrowing hands post failures back to the caller instead of handling them here.
        throw e;
    }

    /**
     * Update failures are ignored.
     */
    @Override
    public void broadcastPutException(Context context, final Content content, final Exception e, final Journal model) throws Exception {
    }

    @Override
    public void sync(Context context, final Content content, Session session, SyncParameters syncParameters, Object models, final SyncResult syncResult) throws Exception {
        // Journals are synced first, so the comment pass sees the journals stored by this run.
        super.sync(context, content, session, syncParameters, models, syncResult);

        final JournalDao journalDao = (JournalDao) content.getBaseDao(Journal.class);
        // models must be a Person; the person condition on person_local_id is added through
        // SharedHelpers.andPersonEq.
        Where<Journal, Long> ajBuilder = SharedHelpers.andPersonEq((Person) models, journalDao.queryBuilder().where(), "person_local_id");
        // Only settled journals qualify: not draft, deleted, being edited or new, and with a
        // non-null id, so local-only journals get no comment sync.
        List<Journal> journals = ajBuilder
                .eq("is_draft", false).and()
                .eq("is_deleted", false).and()
                .eq("is_editing", false).and()
                .eq("is_new", false).and()
                .isNotNull("id")
                .query();
        // An exception from one journal's comment sync ends the loop and skips the remaining
        // journals.
        for (Journal journal : journals) {
            mCommentsConnector.sync(context, content, session, syncParameters, journal, syncResult);
        }

    }
}
