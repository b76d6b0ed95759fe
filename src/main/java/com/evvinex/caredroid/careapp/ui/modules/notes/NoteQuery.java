/*
 * Builds the ORMLite queries that the notes screens load and joins loaded notes to their author
 * contacts. buildNoteViewQuery and getPreparedNoteViewQuery are called in that order to get a
 * single-note query for the viewer's loader, and buildNotesQuery gives the person's note list.
 * getExpandedNoteResults and getExpandedNote pair each note with the contact whose
 * contact_for_person_id equals the note's author id. Failures while building a query are rethrown
 * unchecked, while lookup failures are reported and the caller gets partial or author-less
 * results.
 */
package com.evvinex.caredroid.careapp.ui.modules.notes;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Note;
import com.evvinex.caredroid.careapp.model.dao.ContactDao;
import com.evvinex.caredroid.careapp.model.dao.NoteDao;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.ExpandedNote;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;

public class NoteQuery {
    public static final String TAG = NoteQuery.class.getSimpleName();

    /**
     * Plain list type for the adapter-ready items.
     */
    public static final class AdapterResult<T> extends ArrayList<T> {}

    /**
     * Matches one note by the person local id and the entity id taken from the URI, skipping
     * deleted ones, and returns the builder unprepared.
     */
    public static QueryBuilder<Note, Long> buildNoteViewQuery(Content content, Uri uri) {
        QueryBuilder<Note, Long> noteQuery = null;
        try {
            //noinspection ConstantConditions
            NoteDao dao = (NoteDao) content.getBaseDao(Note.class);
            noteQuery = dao.queryBuilder();
            noteQuery.where()
                    .eq("person_local_id", ModuleUri.getPersonId(uri)).and()
                    .eq("_id", ModuleUri.getEntityId(uri)).and()
                    .eq("is_deleted", false)
                    .queryForFirst();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        return noteQuery;
    }

    public static PreparedQuery<Note> buildNotesQuery(Content content, Uri uri) {
        PreparedQuery<Note> notesQuery = null;
        try {
            //noinspection ConstantConditions
            NoteDao dao = (NoteDao) content.getBaseDao(Note.class);
            QueryBuilder<Note, Long> queryBuilder = dao.queryBuilder();

            // Newest first: descending by creation time, with update time breaking ties.
            queryBuilder.orderBy("created_at", false);
            queryBuilder.orderBy("updated_at", false);

            queryBuilder.where()
                    .eq("person_local_id", ModuleUri.getPersonId(uri)).and()
                    .eq("is_deleted", false);

            notesQuery = queryBuilder.prepare();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        return notesQuery;
    }

    @WorkerThread
    public static AdapterResult getExpandedNoteResults(LoaderResult poolOfNotes) {

        AdapterResult results = new AdapterResult();
        final Content content = Content.get();
        try {
            //noinspection unchecked
            ArrayList<Note> notes = (ArrayList<Note>) poolOfNotes.mRaw;

            ContactDao contactDao = (ContactDao) content.getBaseDao(Contact.class);
            QueryBuilder queryBuilder = contactDao.queryBuilder();

            if (notes != null && notes.size() > 0) {
                for (Note note : notes) {
                    Contact contact = (Contact) queryBuilder.where()
                            .eq("contact_for_person_id", note.getAuthorId())
                            .queryForFirst();

                    if (null != contact) {
                        results.add(new ExpandedNote(note, contact));
                    } else {
                        CareDroidBugReport.report(new IllegalStateException(String.format("Author cannot be found for " +
                                        "journal entry. Journal: %s Author: %s",
                                note.getId(), note.getAuthorId())));
                    }
                }
            }
        } catch (SQLException e) {
            CareDroidBugReport.report("Failed to build the expanded notes list", e);
        }
        return results;
    }

    /**
     * Never null, but its author is null when no contact matches or the lookup throws.
     */
    @NonNull
    public static ExpandedNote getExpandedNote(Note note) {
        Contact author = null;
        final Content content = Content.get();
        try {
            ContactDao contactDao = (ContactDao) content.getBaseDao(Contact.class);
            QueryBuilder queryBuilder = contactDao.queryBuilder();
            author = (Contact) queryBuilder.where()
                    .eq("contact_for_person_id", note.getAuthorId())
                    .queryForFirst();

        } catch (SQLException e) {
            CareDroidBugReport.report("Failed to build the expanded note.", e);
        }
        return new ExpandedNote(note, author);
    }

    /**
     * Returns null after reporting if preparation fails.
     */
    public static PreparedQuery<Note> getPreparedNoteViewQuery(QueryBuilder<Note, Long> noteQuery) {
        PreparedQuery<Note> newPrepared = null;
        try {
            newPrepared = noteQuery.prepare();
        } catch (SQLException e) {
            CareDroidBugReport.report("Failed to build note prepared query", e);
        }
        return newPrepared;
    }
}
