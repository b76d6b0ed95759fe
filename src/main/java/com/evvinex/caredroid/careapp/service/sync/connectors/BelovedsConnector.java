/*
 * Pushes local changes to beloved Person records to the server and then reloads them, but only
 * when the sync strategy is full. Every Person row is first flagged with rest_processing, and a
 * start event is posted. Three database queries then drive three passes in a fixed order:
 * deletions, updates of dirty records, and creation of new records. A final BelovedsApi.get pulls
 * server state, and a finish event is posted. A failure inside one person's pass is caught and
 * logged so the other persons still sync, while any exception outside those passes posts a failed
 * event instead of finish; in both cases the finally block clears rest_processing on every row.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;
import android.content.SyncResult;
import android.text.TextUtils;
import android.util.Log;

import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.BelovedsSyncEvent;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.api.BelovedsApi;
import com.evvinex.caredroid.careapp.service.api.ProfileApi;
import com.evvinex.caredroid.careapp.service.api.SessionApi;
import com.evvinex.caredroid.careapp.service.executor.exception.NotFoundException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BaseConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BaseModuleConnector;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.io.File;
import java.util.List;

/**
 * Connector for the beloved persons themselves, rather than a per-person module, so it extends
 * BaseConnector directly and implements the whole push-then-pull sequence in one sync method.
 */
public class BelovedsConnector extends BaseConnector {

    // ================================================================================================================
    // CONSTRUCTOR
    // ================================================================================================================

    public BelovedsConnector() {
        super(true);
    }

    // ================================================================================================================
    // BASECONNECTOR
    // ================================================================================================================

    @SuppressWarnings("unchecked")
    @Override
    public void sync(Context context, Content content, Session session, SyncParameters syncParameters, Object extra,
                     SyncResult syncResult) throws Exception {
        // The debug line is written only when the CZSync tag is loggable at DEBUG level.
        if (Log.isLoggable("CZSync", Log.DEBUG)) {
            Log.d("CZSync", "BelovedsConnector:sync()");
        }

        // Any non-full strategy returns without touching the database or posting any event, so
        // listeners get no start or finish for it.
        if (syncParameters.getStrategy().isFull()) {
            // Created outside the try block so the finally block can reuse it to clear the
            // rest_processing flag even when the sync fails.
            UpdateBuilder<Person, ?> updateBuilder = content.getBaseDao(Person.class).updateBuilder();
            try {
                QueryBuilder<Person, ?> queryBuilder = content.getBaseDao(Person.class).queryBuilder();

                // Set rest processing true for Person
                updateBuilder.reset();
                // The update has no where clause, so every Person row is flagged, not only those
                // that will be sent.
                updateBuilder.updateColumnValue("rest_processing", true);
                content.getBaseDao(Person.class).update(updateBuilder.prepare());

                // Posted after the flag update, so listeners that react to the start event already
                // see every row flagged.
                EventProvider.BUS.post(BelovedsSyncEvent.start());

                // Delete persons marked as deleted that are neither drafts nor being edited
                queryBuilder.reset();
                // Drafts and records currently being edited are skipped, so a user's unfinished
                // changes are never deleted or sent mid-edit.
                queryBuilder.where().eq("is_deleted", true).and().eq("is_draft", false).and().eq("is_editing", false);
                List<Person> removedPersons = content.getBaseDao(Person.class).query(queryBuilder.prepare());
                if (null != removedPersons) {
                    for (Person person : removedPersons) {
                        try {
                            // A record that is new or dirty and has no server id was never created
                            // on the server, so it is removed locally only; any other record is
                            // deleted through the server API.
                            if ((person.isNew() || person.isDirty()) && TextUtils.isEmpty(person.getId())) {
                                Content.get().getBaseDao(Person.class).delete(person);
                            } else {
                                BelovedsApi.delete(session, person);
                            }
                        } catch (Exception exception) {
                            // NotFoundException means the server no longer has the person, so the
                            // local row and its foreign references are removed by local id; any
                            // other failure is recorded on the row through updateRestStatus with
                            // the value 1.
                            if (exception instanceof NotFoundException) {
                                // The entity no longer exists on the server
                                content.getBaseDao(Person.class).deleteById(person.getLocalId());
                                BelovedsApi.deleteForeignRefForPerson(person.getLocalId(), person.getId());
                            } else {
                                // Update the rest status
                                ContentProcessor.updateRestStatus(content, Person.class, person,
                                        exception, 1);
                            }
                            // The exception is only logged for debugging here, and the loop
                            // continues with the next person.
                            BaseModuleConnector.Companion.debugSyncException(exception);
                        }
                    }
                }

                queryBuilder.reset();
                // A record that is both new and dirty matches this query, so it goes through the
                // update path here and is excluded from the creation pass below.
                queryBuilder.where().eq("is_dirty", true).and().eq("is_draft", false).and().eq("is_editing", false);
                List<Person> dirtyPersons = content.getBaseDao(Person.class).query(queryBuilder.prepare());
                if (null != dirtyPersons) {
                    for (Person person : dirtyPersons) {
                        try {
                            // The joined person carries the contact used for the avatar, and it is
                            // the object that is sent and saved, not the raw query row.
                            Person joinedPerson = SessionApi.joinPersonInfos(content, person);
                            Contact contact = joinedPerson.getContact();

                            BelovedsApi.selfcare(session, joinedPerson, false);

                            // The dirty flag and dirty fields are cleared only after selfcare
                            // returned without throwing; if it throws, the row stays dirty and
                            // matches this query again on the next full sync.
                            joinedPerson.setIsDirty(false);
                            joinedPerson.setDirtyFields(null);
                            content.getBaseDao(Person.class).update(joinedPerson);

                            // The avatar upload and ProfileApi.put come after the local save, so a
                            // failure in either leaves the row already marked clean.
                            if (contact.isAvatarHasChanged()) {
                                BelovedsApi.postAvatar(context, content, session, syncParameters, contact);
                            }
                            ProfileApi.put(context, session, person);

                            // Delete avatar temp
                            if (contact.isAvatarHasChanged()) {
                                // The temporary avatar file at the medium avatar path is removed
                                // only when the avatar changed, and only after both uploads
                                // succeeded.
                                File fileAvatarTmp = new File(contact.getAvatarMedium());
                                fileAvatarTmp.delete();
                            }
                        } catch (Exception exception) {
                            // Only a ServerException is recorded on the row; other failures, such
                            // as a local database error, are just logged.
                            if (exception instanceof ServerException) {
                                // Update the rest status
                                ContentProcessor.updateRestStatus(content, Person.class, person,
                                        exception, 1);
                            }
                            BaseModuleConnector.Companion.debugSyncException(exception);
                        }
                    }
                }

                queryBuilder.reset();
                // is_dirty = false keeps records already handled by the update pass from being
                // posted a second time.
                queryBuilder.where().eq("is_new", true).and().eq("is_dirty", false).and().eq("is_draft", false).and()
                        .eq("is_editing", false);
                List<Person> newPersons = content.getBaseDao(Person.class).query(queryBuilder.prepare());
                if (null != newPersons) {
                    for (Person person : newPersons) {
                        try {
                            Person joinedPerson = SessionApi.joinPersonInfos(content, person);
                            Contact contact = joinedPerson.getContact();
                            // Unlike the update path, the avatar is uploaded before the person is
                            // posted.
                            if (contact.isAvatarHasChanged()) {
                                BelovedsApi.postAvatar(context, content, session, syncParameters, contact);
                            }

                            BelovedsApi.postSomeone(session, joinedPerson);

                            // Delete avatar temp
                            if (!TextUtils.isEmpty(contact.getAvatarMedium())) {
                                File fileAvatarTmp = new File(contact.getAvatarMedium());
                                fileAvatarTmp.delete();
                            }
                        } catch (Exception exception) {
                            if (exception instanceof ServerException) {
                                // Update the rest status
                                ContentProcessor.updateRestStatus(content, Person.class, person,
                                        exception, 1);
                            }
                            BaseModuleConnector.Companion.debugSyncException(exception);
                        }
                    }
                }

                // The pull runs after all three push passes, so the fetched state already includes
                // the deletions, updates and creations sent above.
                BelovedsApi.get(session);

                // This is reached even when individual persons failed inside the loops, because
                // those exceptions are caught per person.
                EventProvider.BUS.post(BelovedsSyncEvent.finish());
            } catch (Exception exception) {
                // The failure is reported three ways: a failed event wrapping the cause, a debug
                // log, and manageException, which receives the SyncResult.
                EventProvider.BUS.post(BelovedsSyncEvent.failed(new CareAppException("Error while synchronizing beloveds.", exception)));
                BaseModuleConnector.Companion.debugSyncException(exception);
                CareAppException.manageException(context, "BelovedsConnector", "Error while synchronizing beloveds.", exception, syncResult);
            } finally {
                // reset discards the previous update settings before rest_processing is set back
                // to false on every Person row, whatever the outcome.
                updateBuilder.reset();
                updateBuilder.updateColumnValue("rest_processing", false);
                content.getBaseDao(Person.class).update(updateBuilder.prepare());
            }
        }
    }
}
