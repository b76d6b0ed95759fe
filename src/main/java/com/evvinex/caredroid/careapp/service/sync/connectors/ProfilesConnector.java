/*
 * Synchronises a person's profile by pushing any locally edited contact, dossier and settings and
 * then always pulling the profile back. While it runs, the rest_processing column is set on the
 * person rows and posted as start, finish or failed events on the event bus. The flag is cleared
 * in finally, whatever the outcome.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import app.util.SharedHelpers;
import android.content.Context;
import android.content.SyncResult;
import android.util.Log;

import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.ProfilesSyncEvent;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.api.BelovedsApi;
import com.evvinex.caredroid.careapp.service.api.ProfileApi;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BaseConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BaseModuleConnector;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.io.File;


public class ProfilesConnector extends BaseConnector {

    /**
     * Creates a profile connector
     */
    public ProfilesConnector() {
        // Passes false to the base connector, as PaymentMethodConnector does.
        super(false);
    }

    @Override
    public void sync(final Context context,
                     final Content content, final Session session, final SyncParameters parameters,
                     final Object extra, final SyncResult syncResult) throws Exception {
        // The sync extra must be the Person whose profile is synchronised.
        final Person beloved = (Person) extra;
        if (Log.isLoggable("CZSync", Log.DEBUG)) {
            Log.d("CZSync", SharedHelpers.newBuilderFrom("ProfileConnector:sync(): beloved=").
                    append(beloved.toString()).toString());
        }

        // The update builder has no where clause, so rest_processing is set and cleared on every
        // person row, not only this one. The builder is reused by the finally block.
        final UpdateBuilder updater = content.getBaseDao(Person.class).updateBuilder();
        try {
            // Notify profile sync has started
            updater.reset();
            updater.updateColumnValue("rest_processing", true);
            content.getBaseDao(Person.class).update(updater.prepare());
            EventProvider.BUS.post(ProfilesSyncEvent.start(beloved.getLocalId()));

            // STEP 1: Query parts
            final QueryBuilder contactBuilder = content.getBaseDao(Contact.class).queryBuilder();
            // Contact rows count only if they belong to this person as its own contact, already
            // have a server id, are dirty, and are neither drafts nor open for editing.
            contactBuilder.where().
                    eq("person_local_id", beloved.getLocalId()).and().
                    eq("is_contact_for_person", true).and().
                    isNotNull("id").and().
                    eq("is_dirty", true).and().
                    eq("is_draft", false).and().
                    eq("is_editing", false);

            // The dossier and settings queries use the same conditions, minus the
            // is_contact_for_person check.
            final QueryBuilder dossierBuilder = content.getBaseDao(Dossier.class).queryBuilder();
            dossierBuilder.where().eq("person_local_id", beloved.getLocalId()).and().
                    isNotNull("id").and().
                    eq("is_dirty", true).and().
                    eq("is_draft", false).and().
                    eq("is_editing", false);

            final QueryBuilder settingsBuilder = content.getBaseDao(Settings.class).queryBuilder();
            settingsBuilder.where().
                    eq("person_local_id", beloved.getLocalId()).and().
                    isNotNull("id").and().
                    eq("is_dirty", true).and().
                    eq("is_draft", false).and().
                    eq("is_editing", false);

            // STEP 2: Query data, and dirty
            final Contact contact = content.getBaseDao(Contact.class).queryForFirst(contactBuilder.prepare());
            // queryForFirst returns null when no row matches, so each part is either its first
            // pending row or null.
            final Dossier dossier = content.getBaseDao(Dossier.class).queryForFirst(dossierBuilder.prepare());
            final Settings settings = content.getBaseDao(Settings.class).queryForFirst(settingsBuilder.prepare());

            // STEP 3: Push only if we found one dirty
            if (null != contact || null != dossier || null != settings) {
                // A changed avatar is uploaded before the profile put, so the put sends contact
                // data that follows the new avatar.
                if (contact != null && contact.isAvatarHasChanged()) {
                    BelovedsApi.postAvatar(context, content, session, parameters, contact);
                }
                // Step 4: Update the beloved with the current updated decoration from local DB
                beloved.setContact(contact);
                beloved.setDossier(dossier);
                beloved.setSettings(settings);
                ProfileApi.put(context, session, beloved);
                if (contact != null && contact.isAvatarHasChanged()) {
                    // After the put, the local medium avatar file is deleted when the avatar had
                    // changed.
                    new File(contact.getAvatarMedium()).delete();
                }
            }

            // STEP 6: PULL DATA
            ProfileApi.get(context, session, beloved);

            // Notify profile sync has finished
            EventProvider.BUS.post((ProfilesSyncEvent.finish(beloved.getLocalId())));
        } catch (final Exception ex) {
            // Notify profile sync has failed
            EventProvider.BUS.post(ProfilesSyncEvent.failed(
                    beloved.getLocalId(), new CareAppException("Error while sync for the person id=" + beloved.getLocalId(), ex)));

            // Manage any exception
            BaseModuleConnector.Companion.debugSyncException(ex);
            // Errors are passed to manageException with syncResult after the failed event has been
            // posted.
            CareAppException.manageException(context, "ProfilesConnector",
                    "Error while synchronizing profiles.", ex, syncResult);
        } finally {
            // Clear the processing flag
            updater.reset();
            // reset() discards the earlier column change so this update writes only the false
            // value.
            updater.updateColumnValue("rest_processing", false);
            content.getBaseDao(Person.class).update(updater.prepare());
        }
    }
}
