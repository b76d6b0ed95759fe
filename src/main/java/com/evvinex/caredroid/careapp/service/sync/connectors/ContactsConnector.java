/*
 * Synchronizes a person's contacts through ContactsApi, linking them locally by the
 * person_local_id column, and posts ContactsSyncEvent start, finish and failure events for that
 * person on the shared event bus. Create, update and delete calls reach the base connector only
 * for contacts that are not the person's own contact, so those contacts are never sent. An update
 * that fails with NotFoundException posts an entity-gone notice with a localized message, while
 * post failures are ignored.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;

import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.ContactsSyncEvent;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.api.ContactsApi;
import com.evvinex.caredroid.careapp.service.executor.exception.NotFoundException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BelovedModuleConnector;

import app.util.SharedHelpers;

public class ContactsConnector extends BelovedModuleConnector<Contact> {

    /**
     * Entity names reported by supportedEntities; the same array instance is returned on every
     * call, so callers share it.
     */
    public static final String[] SUPPORTED_ENTITIES = {"contact"};

    public ContactsConnector() {
        // Passes the class simple name, ContactsApi for remote calls and person_local_id as the
        // column tying contacts to their person; the final flag is fixed to true here, where the
        // inbox connectors take it from their caller.
        super(ContactsConnector.class.getSimpleName(), new ContactsApi(), "person_local_id", true);
    }

    @Override
    public String[] supportedEntities() {
        return SUPPORTED_ENTITIES;
    }

    @Override
    public void onFailed(final Person person, final Exception e) {
        // Wraps the cause in a CareAppException whose message ends with the person's local id, and
        // keys the event by that same id so listeners can match it to a person.
        EventProvider.BUS.post(ContactsSyncEvent.failed(person.getLocalId(), new CareAppException(
                SharedHelpers.appendLocalId(person, SharedHelpers.newBuilderFrom("Error while loading the contact for the id=")), e)));
    }

    @Override
    public void onStart(final Person person) {
        EventProvider.BUS.post(ContactsSyncEvent.start(person.getLocalId()));
    }

    @Override
    public void onFinish(final Person person) {
        EventProvider.BUS.post(ContactsSyncEvent.finish(person.getLocalId()));
    }

    @Override
    public void postEntity(final Context context, final Content content, final Session session, final SyncParameters syncParameters, final Person person, final Contact contact) throws Exception {
        // A contact flagged as the person's own contact is skipped: the method returns without a
        // server call and without an exception.
        if (!contact.isContactForPerson()) {
            // The medium avatar is cleared on the passed contact object before the base post, so a
            // create never carries it.
            contact.setAvatarMedium(null);
            super.postEntity(context, content, session, syncParameters, person, contact);
        }
    }

    @Override
    public void putEntity(final Context context, final Content content, final Session session, final SyncParameters syncParameters, final Person person, final Contact contact) throws Exception {
        // Same rule as posting: the person's own contact is never updated remotely.
        if (!contact.isContactForPerson()) {
            super.putEntity(context, content, session, syncParameters, person, contact);
        }
    }

    @Override
    public void deleteEntity(final Context context, final Content content, final Session session, final SyncParameters syncParameters, final Person person, final Contact contact) throws Exception {
        // Same rule for deletions of the person's own contact.
        if (!contact.isContactForPerson()) {
            super.deleteEntity(context, content, session, syncParameters, person, contact);
        }
    }

    /**
     * Post failures are swallowed here and produce no event.
     */
    @Override
    public void broadcastPostException(Context context, final Content content, final Exception e, final Contact model) throws Exception {
    }

    @Override
    public void broadcastPutException(Context context, final Content content, final Exception e, final Contact model) throws Exception {
        // The NotFoundException test sits inside the ServerException test, so only a not-found
        // server error posts the entity-gone notice; every other failure produces nothing.
        if (e instanceof ServerException) {
            if (e instanceof NotFoundException) {
                SharedHelpers.postEntityGone(context.getString(R.string.module_contact_sync_modification_discards), EventProvider.BUS);
            }
        }
    }
}
