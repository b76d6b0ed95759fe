/*
 * Runs one synchronization pass by walking ordered maps of connectors keyed by integer content
 * type: the session user's own profile first, then account-wide connectors, then each selected
 * beloved person's connectors, then notifications. The persons come from a local database query
 * chosen by the strategy in SyncParameters. Each connector that finishes records a marker for its
 * type and person key, and the marker is saved at once. cancel() sets a flag that the loops read
 * only after a connector's sync call returns. Counts go into the SyncResult handed in by the
 * caller.
 */
package com.evvinex.caredroid.careapp.service.sync;

import android.content.Context;
import android.content.SyncResult;
import android.util.Log;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncMarkers;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.api.SessionApi;
import com.evvinex.caredroid.careapp.service.notification.AlertManager;
import com.evvinex.caredroid.careapp.service.sync.connectors.AdherenceDataPointsConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.AdherenceEventsConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.BelovedHelperConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.BelovedSettingsConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.BelovedsConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.CalendarEventsConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.CareGiverSettingsConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.ContactsConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.GcmConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.JournalsConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.MedicationsConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.NotesConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.NotificationsConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.OffersConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.ProfilesConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.ScansSessionConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.SettingsConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.SharedWithConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.TodosConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.UploadConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BaseConnector;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SyncHelperFamily extends SyncHelper {

    /**
     * List of account related connectors.
     * <p/>
     * Connectors are filtered depending on the content type of the synchronization parameters
     * and depending on the synchronization strategy.
     */
    private static final SyncConnectors accountConnectors = new SyncConnectors();

    /**
     * Runs once for each selected beloved person, with that person's local id as the marker key;
     * its size also divides the progress share computed in start().
     */
    private static final SyncConnectors personConnectors;

    /**
     * Holds only the profile connector, under the same key as in personConnectors, and runs for
     * the session user only when that user is not a beloved.
     */
    private static final SyncConnectors selfConnectors;

    /**
     * Runs last, after every person, with the same marker key as the account connectors; its key
     * does not overlap theirs, so the markers stay apart.
     */
    private final static LinkedHashMap<Integer, BaseConnector> notificationConnectors;

    static {
        // Keys act as content types: syncConnectors skips a connector whose key differs from the
        // requested content type unless that type is -1, and it uses the key as the marker type.
        accountConnectors.put(11, new SettingsConnector());
        accountConnectors.put(27, new GcmConnector());
        accountConnectors.put(0, new BelovedsConnector());
        accountConnectors.put(8, new BelovedHelperConnector());
        accountConnectors.put(33, new OffersConnector());

        personConnectors = new SyncConnectors();
        personConnectors.put(26, new CareGiverSettingsConnector());
        personConnectors.put(32, new ScansSessionConnector());
        personConnectors.put(29, new BelovedSettingsConnector());
        personConnectors.put(10, new ProfilesConnector());
        personConnectors.put(30, new MedicationsConnector());
        personConnectors.put(1, new JournalsConnector());
        personConnectors.put(4, new NotesConnector());
        personConnectors.put(3, new ContactsConnector());
        personConnectors.put(25, new CalendarEventsConnector());
        personConnectors.put(5, new TodosConnector());
        personConnectors.put(6, new UploadConnector());
        personConnectors.put(7, new SharedWithConnector());
        personConnectors.put(35, new AdherenceEventsConnector());
        personConnectors.put(36, new AdherenceDataPointsConnector());

        selfConnectors = new SyncConnectors();
        selfConnectors.put(10, new ProfilesConnector());

        notificationConnectors = new LinkedHashMap<>();
        notificationConnectors.put(12, new NotificationsConnector());
    }

    /**
     * Lock guarding the cancellation status.
     */
    private final static Object lock = new Object();

    /**
     * Read once at construction; when it is null, the self profile step is skipped.
     */
    private final Person selfPerson;
    private final Context context;

    private final Session session;

    /**
     * Loaded once in the constructor and changed in place; each updateSyncMarkers call, including
     * the one in cancel(), stores this same object.
     */
    private final SyncMarkers markers;

    /**
     * Synchronization parameters.
     */
    private final SyncParameters parameters;

    /**
     * Cancellation status.
     */
    private boolean cancelled = false;

    /**
     * The SyncResult to be filled by the consumer and interpreted by the requester.
     */
    private final SyncResult syncResult;

    /**
     * Construct the helper and load its synchronization markers.
     *
     * @param context    the Context
     * @param session    the Session
     * @param parameters the parameters
     * @param syncResult the SyncResult intended to be modified by the synchronization
     * @throws SQLException
     */
    public SyncHelperFamily(final Context context, final Session session, final SyncParameters parameters, final SyncResult syncResult) throws Exception {
        this.context = context;
        this.session = session;
        this.syncResult = syncResult;
        this.cancelled = false;
        this.parameters = parameters;
        this.markers = getSyncMarkers(this.context);

        selfPerson = SessionApi.getSessionUser(context);
    }

    public final SyncResult getSyncResult() {
        return syncResult;
    }

    @Override
    public final void start() throws Exception {
        final SyncParameters.Strategy strategy = this.parameters.getStrategy();

        long startTime = System.currentTimeMillis();
        if (Log.isLoggable("CZPerf", Log.DEBUG)) {
            Log.d("CZPerf", "Synchronization started at: " + startTime);
        }

        /*
         * Synchronization order: <br>
         * 1. Self profile <br>
         * 2. Account related <br>
         * 3. Person related <br>
         * 4. Notifications
         */

        if (selfPerson != null && !selfPerson.isBeloved()) {
            // The profile connector gets the user as its person, and the user's local id keys its
            // marker.
            syncConnectors(selfConnectors, selfPerson, selfPerson.getLocalId());
        }

        // Account connectors get no person; the hash code of the session's person id serves as
        // their marker key.
        syncConnectors(accountConnectors, null, session.getPersonId().hashCode());

        BaseDao<Person> personDao = Content.get().getBaseDao(Person.class);

        final List<Person> persons;

        if (parameters.getStrategy().isFull()) {
            /* Fetch all known persons by the device */
            final QueryBuilder<Person, Long> qb = personDao.queryBuilder();
            // Only beloveds that are neither drafts nor being edited are synced; the same three
            // filters apply to the single-person query below.
            qb.where().eq("is_beloved", true).and().eq("is_draft", false).and().eq("is_editing", false);

            persons = new LinkedList<>(personDao.query(qb.prepare()));

            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d("CZSync", "Full synchronization");
            }
        } else if (parameters.getStrategy() == SyncParameters.Strategy.FULL_FOR_PERSON
                || parameters.getStrategy() == SyncParameters.Strategy.FULL_FOR_PERSON_IF_NEEDED
                || parameters.getStrategy() == SyncParameters.Strategy.PARTIAL_FOR_PERSON) {
            /*
             * Fetch only the given person in synchronization parameters
             */
            long forPersonLocalId = parameters.getPersonId();

            // A zero person id leaves persons null, which ends the run with SyncFatalException
            // before any person or notification connector runs.
            if (forPersonLocalId != 0) {
                if (Log.isLoggable("CZSync", Log.DEBUG)) {
                    Log.d("CZSync", "Partial synchronization: for person id:" + parameters.getPersonId());
                }

                final QueryBuilder<Person, Long> qb = personDao.queryBuilder();
                qb.where().eq("is_beloved", true).and().eq("_id", forPersonLocalId).and().eq("is_draft", false).and()
                            .eq("is_editing", false);
                persons = new LinkedList<>(personDao.query(qb.prepare()));
            } else {
                persons = null;
            }
        } else {
            // Any other strategy throws after the self and account connectors have already run and
            // stored their markers.
            throw new Exception("Unknown synchronization strategy");
        }

        if (persons == null) {
            throw new SyncFatalException("Unable to get the person sync list. sync aborted");
        }

        final int count = persons.size();
        final int connectors = personConnectors.size();

        int maxPercentProgress = 0;

        // Integer division: with 3 persons and 14 person connectors, (100 / 3) / 14 is 33 / 14 =
        // 2, so Math.round has no fraction to round; with more than 100 persons the share is 0.
        if (count > 0) {
            // connectors progress percent
            int connectorProgress = Math.round((100 / count) / connectors);

            for (Person person : persons) {
                final long forPersonLocalId = person.getLocalId();

                syncConnectors(personConnectors, person, forPersonLocalId);

                // Returning here stores no full-sync marker for this person, and the notification
                // connectors and the final full-sync marker are skipped.
                if (cancelled) {
                    return;
                }

                /* Update the last sync marker for this person */
                markers.setLastFullSyncForPerson(forPersonLocalId);
                // The per-person marker is stored only after every connector for that person has
                // run without a cancel.
                updateSyncMarkers(context, markers);

                if (Log.isLoggable("CZSync", Log.VERBOSE)) {
                    Log.d("CZSync", "Last full sync for person (" + forPersonLocalId + "): markers=" + markers);
                }

                // Counts persons finished, not connectors.
                syncResult.stats.numUpdates++;
            }

            // The share is added and posted a single time, after the loop over persons has ended.
            maxPercentProgress += connectorProgress;
            EventProvider.getBus().post(SyncEvent.progress(maxPercentProgress));
        }

        // Reached only when no cancel was seen after a person, so a run with zero persons still
        // syncs notifications.
        syncConnectors(notificationConnectors, null, session.getPersonId().hashCode());

        if (Log.isLoggable("CZSync", Log.VERBOSE)) {
            Log.d("CZPerf", "Synchronization finished");
        }

        if (Log.isLoggable("CZPerf", Log.VERBOSE)) {
            Log.d("CZPerf", "Synchronization finished in " + (System.currentTimeMillis() - startTime) + "ms");
        }

        /*
         * Full synchronization finished: update the markers here
         */
        if (strategy.isFull() && !cancelled) {
            // Only a full run that was not cancelled records the overall full-sync time; partial
            // runs leave it as it was.
            markers.setLastFullSync();
            updateSyncMarkers(context, markers);

            if (strategy == SyncParameters.Strategy.FULL_BY_SYSTEM) {
                // Alerts are refreshed only for the FULL_BY_SYSTEM strategy, after its markers are
                // stored.
                AlertManager.getInstance().refreshAlerts();
            }
        }

    }

    @Override
    public final void cancel() throws Exception {
        // The lock is static, so every instance shares it. Markers are stored before the flag is
        // set, so whatever connectors have recorded so far is saved.
        synchronized (lock) {
            updateSyncMarkers(context, markers);
            cancelled = true;
        }
    }

    /**
     * Synchronize.
     *
     * @param connectors  the synchronization processes
     * @param person      the person
     * @param forPersonId the id used for the sync markers
     * @throws SQLException
     */
    private void syncConnectors(final LinkedHashMap<Integer, BaseConnector> connectors, final Person person, final long forPersonId) throws Exception {

        // Each connector's marker is saved as soon as it finishes, so a later exception or cancel
        // still keeps the markers of the connectors that already ran.
        for (Map.Entry<Integer, BaseConnector> connector : connectors.entrySet()) {
            final Integer type = connector.getKey();
            final BaseConnector consumer = connector.getValue();

            // Checked before each connector: during logout the rest of this map is skipped with no
            // markers stored, but the caller goes on to the next map.
            if (!SessionController.getInstance().mIsLoggingOut) {
                /* Don't bother if using PREFETCH strategy but connector doesn't use it */
                if (parameters.getStrategy() == SyncParameters.Strategy.FULL_BY_USER_PREFETCH && !consumer.mPrefetchRequired) {
                    if (Log.isLoggable("CZSync", Log.VERBOSE)) {
                        Log.d("CZSync", "Prefetch strategy: prefetch is not requiered for " + consumer.getClass().getSimpleName());
                    }

                    // Under FULL_BY_USER_PREFETCH only connectors with mPrefetchRequired run; the
                    // others keep their previous marker.
                    continue;
                }

                /* Don't bother if the parameters are for a different content type than the connector */
                if (parameters.getContentType() != -1 && parameters.getContentType() != connector.getKey()) {
                    // A content type of -1 lets every connector in the map run; any other value
                    // lets at most the one whose key matches.
                    continue;
                }

                // lastUpdate is only logged; the connector gets the parameters and person, not
                // this value.
                long lastUpdate = markers.getLastConnectorSync(type, forPersonId);

                if (Log.isLoggable("CZSync", Log.VERBOSE)) {
                    Log.d("CZSync", "Last " + type + " sync for person (" + forPersonId + "): lastUpdate=" + lastUpdate);
                }

                // An exception thrown here leaves start() at once, with this connector's marker
                // unchanged and later connectors not run.
                consumer.sync(context, Content.get(), session, parameters, person, syncResult);

                // The check comes after the connector's sync call, so a connector that is running
                // always finishes first; the break only leaves this map, and start() checks the
                // flag after each person.
                if (cancelled) {
                    EventProvider.getBus().post(SyncEvent.cancelled(mEnforceState));

                    /* Cancellation: no markers are stored, and the synchronization stops immediately */
                    break;
                }

                /* Connector was successful: update the last sync marker */
                markers.setLastConnectorSync(type, forPersonId);
                // The whole markers object is stored after each connector, not once per map.
                updateSyncMarkers(context, markers);

                if (Log.isLoggable("CZSync", Log.VERBOSE)) {
                    Log.d("CZSync", type + " sync for person (" + forPersonId + "): markers=" + markers);
                }
            } else {
                /* Synchronization not allowed: stop immediately */
                break;
            }
        }
    }
}
