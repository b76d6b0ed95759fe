/*
 * Synchronizes a person's medications with the server. Get, post and put send requests on
 * people/{id}/medications, and put and delete add the medication id to that path. Each overload
 * that takes a BaseModel casts its arguments and calls the typed version. Replies to get, post and
 * put go to MedicationsHandler. It attaches the linked reminders to each returned medication and
 * creates or merges that medication's local row. After a GET it also deletes local medications and
 * unregisters reminder alarms that the server no longer lists. The static stale-ref helpers copy
 * the local state before the reply is applied, so anything still left in them afterwards is what
 * the server dropped.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.MedicationReminder;
import com.evvinex.caredroid.careapp.model.MedicationReminderList;
import com.evvinex.caredroid.careapp.model.MedicationsListButton;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.MedicationDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi;
import com.evvinex.caredroid.careapp.service.api.contract.MedicationContract;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler;
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems;
import com.evvinex.caredroid.careapp.service.notification.alarms.AlarmManager;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.cards.reminderpromotion.ReminderPromotionSharedPref;
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider;
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationLocalSettings;
import com.google.gson.Gson;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.IOException;
import java.io.Reader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.IOUtils;

@SuppressLint("LogTagMismatch")
public final class MedicationApi extends BelovedsModuleApi {

    /**
     * Reads the person's local medications by person_local_id before building the request, because
     * the etag choice depends on their reminders. Returns the handler's LinkedItems object once
     * the executor has run the request.
     */
    @Override
    public LinkedItems get(Context context,
             Session session,
             SyncParameters syncParameters, final Person person) throws Exception {
        // Any reminder without a server id makes the request skip the etag
        final List<Medication> medications = Content.get().getBaseDao(Medication.class).queryBuilder()
                .where().eq("person_local_id", person.getLocalId())
                .query();

        // The break leaves only the inner loop. The outer loop keeps scanning the other
        // medications, but nothing ever resets the flag to false.
        boolean issues = false;

        for (Medication medication : medications) {
            final List<MedicationReminder> medicationReminders = medication.getReminders();

            for (MedicationReminder medicationReminder : medicationReminders) {
                if (medicationReminder.getId() == null) {
                    issues = true;
                    break;
                }
            }
        }

        final HttpRequest.Builder requestBuilder = HttpRequest.Builder.newUri();
        requestBuilder.mSkipEtag = issues;

        requestBuilder.mSession = session;
        requestBuilder.mMethod = HttpRequest.Method.GET;

        // The path uses the person's server id from getId. The handler and the local query use
        // getLocalId instead.
        requestBuilder.append("people");
        requestBuilder.append(person.getId());
        requestBuilder.append("medications");

        final HttpRequest request = requestBuilder.build();
        // The handler gets the person's local id, which parse uses to tag each returned medication
        // and to find stale rows. No back reference is passed here.
        final MedicationsHandler handler = new MedicationsHandler(person.getLocalId());
        request.setHandler(handler);
        // mPersonId carries the server id, and parse uses it as the key under which the
        // medications list button is stored.
        request.mPersonId = person.getId();

        HttpExecutor.getInstance().execute(request);

        return handler.mLinkedItems;
    }

    @Override
    public LinkedItems get(Context context,
             Session session,
             SyncParameters syncParameters,
             final BaseModel personModel) throws Exception {

        // The cast to Person throws ClassCastException if any other BaseModel type is passed.
        return get(context, session, syncParameters, (Person) personModel);
    }

    @Override
    public LinkedItems post(Context context,
                     Session session,
                     SyncParameters syncParameters, final Person person, final BaseModel medication) throws Exception {

        return post(session, person, (Medication) medication);
    }

    /**
     * Creates the medication on the server. The handler carries the medication's local id as its
     * back reference, and the merge callback returns it from localIdForMerge so the reply lands on
     * this local row. Returns null, not the handler's LinkedItems.
     */
    public LinkedItems post(Session session, Person person, Medication medication) throws Exception {
        final HttpRequest.Builder requestBuilder = HttpRequest.Builder.newUri();
        requestBuilder.mSession = session;
        requestBuilder.mMethod = HttpRequest.Method.POST;

        requestBuilder.append("people");
        requestBuilder.append(person.getId());
        requestBuilder.append("medications");

        final HttpRequest request = requestBuilder.build();

        request.setHandler(new MedicationsHandler(medication.getPersonLocalId(), medication.getLocalId()));
        request.mContent = medication.serializeForPost();
        request.mPersonId = person.getId();

        HttpExecutor.getInstance().execute(request);

        return null;
    }

    @Override
    public LinkedItems post(Context context,
                     Session session,
                     SyncParameters syncParameters,
                     final BaseModel personModel,
                     final BaseModel medication) throws Exception {

        return post(session, (Person) personModel, (Medication) medication);
    }

    @Override
    public void put(Context context,
             Session session,
             SyncParameters syncParameters, final Person person, final BaseModel medication) throws Exception {

        put(session, person, (Medication) medication);
    }

    /**
     * Addresses the medication by its server id, so this applies to medications that have already
     * been posted. The reply goes through the same merge path as post.
     */
    public void put(Session session, Person person, Medication medication) throws Exception {

        final HttpRequest.Builder requestBuilder = HttpRequest.Builder.newUri();
        requestBuilder.mSession = session;
        requestBuilder.mMethod = HttpRequest.Method.PUT;

        requestBuilder.append("people");
        requestBuilder.append(person.getId());
        requestBuilder.append("medications");
        requestBuilder.append(medication.getId());

        final HttpRequest request = requestBuilder.build();

        request.setHandler(new MedicationsHandler(medication.getPersonLocalId(), medication.getLocalId()));
        request.mContent = medication.serializeForPost();
        request.mPersonId = person.getId();

        HttpExecutor.getInstance().execute(request);
    }

    @Override
    public void put(Context context,
             Session session,
             SyncParameters syncParameters,
             final BaseModel personModel,
             final BaseModel medication) throws Exception {

        put(session, (Person) personModel, (Medication) medication);
    }

    @Override
    public void delete(Context context,
                Session session,
                SyncParameters syncParameters, final Person person, final BaseModel medication) throws Exception {

        delete(session, person, (Medication) medication);
    }

    /**
     * The reply is parsed by StreaksApi.StreaksHandler for the person's local id, not by
     * MedicationsHandler, so no medication pruning or alarm removal runs here.
     */
    public void delete(Session session, Person person, Medication medication) throws Exception {

        final HttpRequest.Builder requestBuilder = HttpRequest.Builder.newUri();
        requestBuilder.mSession = session;
        requestBuilder.mMethod = HttpRequest.Method.DELETE;

        requestBuilder.append("people");
        requestBuilder.append(person.getId());
        requestBuilder.append("medications");
        requestBuilder.append(medication.getId());

        final HttpRequest request = requestBuilder.build();
        request.setHandler(new StreaksApi.StreaksHandler(person.getLocalId()));

        request.mPersonId = person.getId();

        HttpExecutor.getInstance().execute(request);
    }

    @Override
    public void delete(Context context,
                Session session,
                SyncParameters syncParameters,
                final BaseModel personModel,
                final BaseModel medication) throws Exception {

        delete(session, (Person) personModel, (Medication) medication);
    }

    /**
     * Reminder server ids taken from the links of the stale medications. Parse removes each id the
     * reply still links, and the alarms of the ids left over are unregistered.
     */
    public static class ReminderStaleRefs extends ArrayList<String> {

    }

    /**
     * Local medications keyed by server id. Parse removes each id that appears in the reply, and
     * after a GET it deletes the ones left over.
     */
    public static class MedicationStaleRefs extends HashMap<String, Medication>{

    }

    /**
     * Only rows with a non-null id are collected, so medications that were never posted are never
     * candidates for deletion. If two rows share an id, the later one in query order replaces the
     * earlier one in the map.
     */
    public static MedicationStaleRefs getMedicationStaleRefs(final MedicationDao medicationDao,
                                                              final long personLocalId) throws SQLException {
        final MedicationStaleRefs medicationStaleRefs = new MedicationStaleRefs();
        final QueryBuilder<Medication, Long> queryBuilder = medicationDao.queryBuilder();
        queryBuilder.where().eq("person_local_id", personLocalId)
                .and().isNotNull("id");
        final List<Medication> list = medicationDao.query(queryBuilder.prepare());
        if (list != null && list.size() > 0) {
            for (final Medication medication : list) {
                medicationStaleRefs.put(medication.getId(), medication);
            }
        }

        return medicationStaleRefs;
    }

    /**
     * Gathers the link ids of every stale medication into one list. An id linked by two
     * medications appears twice, and each ArrayList.remove call in parse drops only one copy.
     */
    public static ReminderStaleRefs getReminderStaleRefs(final MedicationStaleRefs medicationStaleRefs) throws SQLException {
        final ReminderStaleRefs medicationStaleReminders = new ReminderStaleRefs();

        for (final Medication staleMed : medicationStaleRefs.values())
            medicationStaleReminders.addAll(staleMed.getLinks().getIds());

        return medicationStaleReminders;
    }

    /**
     * A null medication does nothing. Reminders whose id is null or empty are skipped, because
     * unregisterAlarm is keyed by the reminder id.
     */
    public static void unregisterMedicationAlarms(final Context iContext,
                                                   final Medication medication) {
        if (medication != null) {
            final ArrayList<MedicationReminder> regReminders = medication.getReminders();

            if (!regReminders.isEmpty()) {
                for (MedicationReminder staleRefMedicationReminder : regReminders) {
                    if (!TextUtils.isEmpty(staleRefMedicationReminder.getId())) {
                        AlarmManager.unregisterAlarm(iContext, MedicationReminder.class,
                                staleRefMedicationReminder.getId());
                    }
                }

            }
        }
    }

    /**
     * Parses a medications reply and writes the result into the local database. Each request in
     * this class creates its own instance.
     */
    public static class MedicationsHandler extends BaseJsonHandler {

        public LinkedItems mLinkedItems = new LinkedItems();

        public MedicationsHandler(final long personId) {
            super(personId);
        }

        /**
         * backReferenceId is the local id of the medication being posted or updated. The merge
         * callback in parse reads it back as mBackReferenceId.
         */
        public MedicationsHandler(final long personId, final long backReferenceId) {
            super(personId, backReferenceId);
        }

        @Override
        public void parse(final Context iContext, final HttpRequest request, final HttpResponse response,
                          final Content content)
                throws HandlerException, IOException, RemoteException, SQLException,
                OperationApplicationException {

            // Checks the level of the CZSync tag but logs under the handler's own tag, which is
            // the mismatch the class-level LogTagMismatch suppression covers.
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d("MedicationsHandler", "request=" + request.toString());
            }

            final Reader reader = response.mReader;

            try {
                final Gson gson = GsonFactory.getModelsFactoryDeserializer();

                final MedicationContract.Response medicationResponse = gson.fromJson(reader, MedicationContract.Response.class);

                final MedicationDao medicationDao = (MedicationDao) content
                        .getBaseDao(Medication.class);

                //Init stale refs
                final MedicationStaleRefs medicationStaleRefs = getMedicationStaleRefs(medicationDao, mOwnerId);
                // Both snapshots are taken before any row from the reply is written, so they hold
                // the local state that the server's list is compared against.
                final ReminderStaleRefs medicationStaleReminders = getReminderStaleRefs(medicationStaleRefs);


                //Init new refs
                final List<Medication> medicationList = medicationResponse.getMedicationList();
                final List<MedicationReminder> medicationRemindersList = medicationResponse.getReminderList();
                final MedicationsListButton medicationsListButton = medicationResponse.getMedicationsListButton();

                //Handle Medications
                for (Medication medication : medicationList) {
                    // Stamps the owner's local id so that the stale-detection and get queries,
                    // which filter on person_local_id, find this row.
                    medication.setPersonLocalId(mOwnerId);

                    //Handle Reminders
                    if (medication.getLinks().haveRemindersLink()) {
                        // The reminder list is rebuilt from scratch out of the reply, replacing
                        // any list the parsed medication already had.
                        medication.mReminders = new MedicationReminderList();
                        for (final String reminderId : medication.getLinks().getIds()) {
                            // Each linked id leaves the stale list even when the reply has no
                            // matching reminder object, so its alarm is kept. Example: stale [r1,
                            // r2, r3] with links [r1, r3] leaves [r2], and only r2's alarm is
                            // unregistered after a GET.
                            medicationStaleReminders.remove(reminderId);
                            MedicationReminder medicationReminderItem = null;
                            // A linear search of the reply's reminders for this id. An id with no
                            // match is not added to the medication.
                            if (medicationRemindersList.size() > 0) {
                                for (MedicationReminder medicationReminder : medicationRemindersList) {
                                    if (TextUtils.equals(medicationReminder.getId(), reminderId)) {
                                        medicationReminderItem = medicationReminder;
                                        break;
                                    }
                                }
                            }

                            if (medicationReminderItem != null) {
                                medication.mReminders.add(medicationReminderItem);
                            }
                        }

                        // The content version is set after the reminders are attached, so the
                        // stored serialization includes them.
                        medication.setContentVersion(medication.serialize());

                        // Runs for every medication that has a reminders link, even when none of
                        // its reminder objects matched.
                        ReminderPromotionSharedPref.INSTANCE.markRemindersAdded(medication.getId());
                    }

                    // Create or update Medication
                    ContentProcessor.handle(medicationDao, medication, new ContentProcessor.ForceMergeCallback() {
                        // The back reference is the local row that post or put targets. The GET
                        // constructor passes none.
                        @Override
                        public long localIdForMerge() {
                            return mBackReferenceId;
                        }

                        @Override
                        public String[] columnsForMerge() {
                            return new String[]{"client_ref_id"};
                        }

                        @Override
                        public void merge(BaseCachedModel newModel, BaseCachedModel oldModel) {
                            final Medication newMedication = (Medication) newModel;
                            final Medication oldMedication = (Medication) oldModel;

                            oldMedication.setClientRefId(newMedication.getClientRefId());
                        }
                    });


                    // A medication seen in the reply is no longer a stale candidate. Every key in
                    // the map is non-null, so a medication without an id removes nothing.
                    medicationStaleRefs.remove(medication.getId());
                }

                // Pruning runs only for GET. For any other method, every local medication missing
                // from the reply would otherwise be deleted and its alarms dropped.
                if (request.mHttpMethod == HttpRequest.Method.GET) {

                    //Handle Medications
                    for (final Medication staleRefMedication : medicationStaleRefs.values()) {
                        // The local row is deleted first, then its alarms and its promotion entry.
                        // The medication object in memory still holds its reminders after the row
                        // is gone.
                        medicationDao.deleteById(staleRefMedication.getLocalId());
                        unregisterMedicationAlarms(iContext, staleRefMedication);
                        ReminderPromotionSharedPref.INSTANCE.removeNonEligibleMed(staleRefMedication.getId());
                    }

                    //Handle Reminders
                    if (!medicationStaleReminders.isEmpty()) {
                        // Unregisters alarms for reminder ids that no returned medication links
                        // anymore. This includes reminders dropped from medications that the reply
                        // kept.
                        for (final String reminderId : medicationStaleReminders)
                            AlarmManager.unregisterAlarm(iContext, MedicationReminder.class, reminderId);
                    }

                    // The cast assumes that the medications module's settings are a
                    // MedicationLocalSettings.
                    final MedicationLocalSettings medicationLocalSettings = (MedicationLocalSettings)
                            ModulesProvider.getInstance().get("medications").getModuleSettings();

                    // Stored under the person's server id from the request, not under mOwnerId.
                    medicationLocalSettings.setMedicationsListButton(request.mPersonId, medicationsListButton);

                    // Counted after the writes above, so the analytics value reflects the updated
                    // rows.
                    trackMedicationRemindersScheduled();

                    // Observers are notified once, after all creates, merges and deletes are done.
                    medicationDao.notifyDaoObservers();
                }
            } catch (Exception ex) {
                // Every failure, including SQL and JSON errors, is rethrown as a HandlerException
                // tied to this request.
                throw new HandlerException(request, "Failed to parse: MedicationsHandler", ex);
            } finally {
                // The reader is closed on both success and failure.
                IOUtils.closeQuietly(reader);
            }
        }

        /**
         * Counts reminders across every medication with a non-null medication_reminders_list
         * column, for all persons and not only this handler's owner. Example: two such medications
         * with 2 and 3 reminders set the property to 5.
         */
        public final void trackMedicationRemindersScheduled() {
            try {
                final List<Medication> medicationsWithReminders = Content.get()
                        .getBaseDao(Medication.class).queryBuilder().where()
                        .isNotNull("medication_reminders_list").query();

                int reminderCount = 0;
                for (Medication medication : medicationsWithReminders) {
                    reminderCount += medication.mReminders.size();
                }

                Analytics.getInstance().setPeopleProperty("Medication reminders scheduled", reminderCount);
            } catch (Exception e) {
                // analytics failures are ignored
            }
        }
    }
}
