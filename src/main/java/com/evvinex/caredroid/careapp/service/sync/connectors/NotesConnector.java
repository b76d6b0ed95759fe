/*
 * Synchronises a person's notes by relying entirely on the base module connector, with the notes
 * API and "person_local_id" as the person column. It adds only the entity name it answers for,
 * start, finish and failure events keyed by the person's local id, and an "already discarded" bus
 * message when a note update finds the note gone on the server.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import app.util.SharedHelpers;
import android.content.Context;

import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.NotesSyncEvent;
import com.evvinex.caredroid.careapp.model.Note;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.service.api.NotesApi;
import com.evvinex.caredroid.careapp.service.executor.exception.NotFoundException;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BelovedModuleConnector;


public class NotesConnector extends BelovedModuleConnector<Note> {

    /**
     * The only entity name routed to this connector.
     */
    public static final String[] SUPPORTED_ENTITIES = new String[]{"note"};

    public NotesConnector() {
        // Unlike MedicationsConnector, passes false as the last constructor flag.
        super("NotesConnector", new NotesApi(), "person_local_id", false);
    }

    @Override
    public String[] supportedEntities() {
        return SUPPORTED_ENTITIES;
    }

    /**
     * Failed note posts produce no user-facing event.
     */
    @Override
    public void broadcastPostException(final Context context,
                                       final Content content, final Exception ex, final Note model) throws Exception {
        // NOTHING
    }

    @Override
    public void broadcastPutException(final Context context,
                                      final Content content, final Exception ex, final Note model) throws Exception {
        // A not-found put means the note no longer exists on the server, so the user is told it
        // was already discarded; other put errors post nothing here.
        if (ex instanceof NotFoundException) {
            final String message = context.getString(R.string.module_note_viewer_has_been_already_discards);
            SharedHelpers.postEntityGone(message, EventProvider.BUS);
        }
    }

    @Override
    public void onFinish(final Person person) {
        EventProvider.BUS.post(NotesSyncEvent.finish(person.getLocalId()));
    }

    @Override
    public void onStart(final Person person) {
        EventProvider.BUS.post(NotesSyncEvent.start(person.getLocalId()));
    }

    @Override
    public void onFailed(final Person person, final Exception ex) {
        // The wrapped exception message ends with the person's local id, so the failure can be
        // traced to that person.
        EventProvider.BUS.post(NotesSyncEvent.failed(person.getLocalId(),
                new CareAppException(SharedHelpers.appendLocalId(person, SharedHelpers.newBuilderFrom("Error while loading the note for the id=")), ex)));
    }
}
