/*
 * Runs one blocking synchronization pass by driving maps of connectors, each registered under an
 * integer content type, against the local database and the user session. start works through fixed
 * phases in order: the signed-in user's profile, data tied to no person, custom user connectors
 * when requested, then each selected beloved person with the per-person connectors and, when
 * requested, the custom per-person ones. callConnectors filters each map by strategy and requested
 * content types, runs each connector's sync, and saves a marker per content type and id after each
 * success. cancel shares the marker object and a flag with the running pass, and the pass acts on
 * it at its next check. matchEntitiesType maps entity names back to content types.
 */
package com.evvinex.caredroid.careapp.service.sync;

import android.content.Context;
import android.content.SyncResult;
import android.text.TextUtils;
import android.util.Log;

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
import com.evvinex.caredroid.careapp.service.sync.connectors.AchievementsConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.AdherenceConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.BelovedHelperConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.BelovedSettingsConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.BelovedsConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.BelovedsInsuranceProvidersConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.CalendarEventsConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.CardsConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.CareGiverSettingsConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.ConsentGrantsConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.ConsentTextsConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.ContactsConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.CustomerDetailsConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.FcmTokenConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.InboxConversationsMessagesConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.InsurancePlanConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.InsuranceProvidersConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.JournalsConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.MedicalProceduresConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.MedicationsConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.NotesConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.NotificationsConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.OptionsConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.OrdersConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.PaymentMethodConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.PharmacyOrdersConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.ProfilesConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.RecommendedTrackersConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.SampleRemindersConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.SamplesConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.ScansSessionConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.ServicesConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.SettingsConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.SharedWithConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.StreaksConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.TodosConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.TrackerSettingsConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.UploadConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BaseConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.community.CategoriesConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.community.CommunityNotificationsConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.community.CommunityUserConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.community.PostsConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.community.TopicsConnector;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Helper class to synchronize the database content.
 * This is the main implementation of {@link SyncHelper}.
 * <p/>
 * @see com.evvinex.caredroid.careapp.service.sync.SyncHelper
 */
public class SyncHelperMain extends SyncHelper {

    /**
     * Connectors for data tied to no person. start runs them with a null person and uses the hash
     * of the session person id as their marker id.
     */
    public static final SyncConnectors sGeneralConnectors;
    /**
     * Per-person connectors run for each selected beloved. Its size, 28 entries, is also the
     * divisor in the progress step computed in start.
     */
    public static final SyncConnectors sBelovedsConnectors;
    /**
     * Run for the signed-in user only when that user is not a beloved. Key 10 here and key 10 in
     * the beloved map hold separate ProfilesConnector instances, and their markers stay apart
     * because the marker id differs.
     */
    public static final SyncConnectors sUserConnectors;
    /**
     * Per-person connectors that start runs only when at least one requested content type is among
     * their keys. matchEntitiesType searches this map too.
     */
    public static final SyncConnectors sCustomBelovedConnectors;
    /**
     * Same opt-in rule as the custom beloved map, but run once for the signed-in user.
     * matchEntitiesType does not search this map or the user map.
     */
    public static final SyncConnectors sCustomUserConnectors;

    /**
     * Static, so all instances share it. In this class only cancel takes it, around the marker
     * commit and the flag change.
     */
    public static final Object sLock = new Object();

    static {
        // callConnectors takes these maps as LinkedHashMap, so they iterate in insertion order and
        // the put order below is the order connectors run in. Putting a key twice would replace
        // the first connector but keep its position.
        sGeneralConnectors = new SyncConnectors();
        sGeneralConnectors.put(45, new OptionsConnector());
        sGeneralConnectors.put(11, new SettingsConnector());
        sGeneralConnectors.put(27, new FcmTokenConnector());
        sGeneralConnectors.put(0, new BelovedsConnector());
        sGeneralConnectors.put(8, new BelovedHelperConnector());
        sGeneralConnectors.put(12, new NotificationsConnector());
        sGeneralConnectors.put(61, new InsuranceProvidersConnector());
        sGeneralConnectors.put(66, new ConsentTextsConnector());

        sBelovedsConnectors = new SyncConnectors();
        sBelovedsConnectors.put(46, new InboxConversationsMessagesConnector());
        sBelovedsConnectors.put(26, new CareGiverSettingsConnector());
        sBelovedsConnectors.put(29, new BelovedSettingsConnector());
        sBelovedsConnectors.put(10, new ProfilesConnector());
        sBelovedsConnectors.put(32, new ScansSessionConnector());
        sBelovedsConnectors.put(2, new MedicationsConnector());
        sBelovedsConnectors.put(50, new AdherenceConnector());
        sBelovedsConnectors.put(68, new StreaksConnector());
        sBelovedsConnectors.put(38, new CardsConnector());
        sBelovedsConnectors.put(71, new TrackerSettingsConnector());
        sBelovedsConnectors.put(42, new SamplesConnector());
        sBelovedsConnectors.put(44, new SampleRemindersConnector());
        sBelovedsConnectors.put(63, new RecommendedTrackersConnector());
        sBelovedsConnectors.put(1, new JournalsConnector());
        sBelovedsConnectors.put(4, new NotesConnector());
        sBelovedsConnectors.put(3, new ContactsConnector());
        sBelovedsConnectors.put(25, new CalendarEventsConnector());
        sBelovedsConnectors.put(5, new TodosConnector());
        sBelovedsConnectors.put(6, new UploadConnector());
        sBelovedsConnectors.put(7, new SharedWithConnector());
        sBelovedsConnectors.put(60, new InsurancePlanConnector());
        sBelovedsConnectors.put(62, new BelovedsInsuranceProvidersConnector());
        sBelovedsConnectors.put(64, new CustomerDetailsConnector());
        sBelovedsConnectors.put(67, new ConsentGrantsConnector());
        sBelovedsConnectors.put(69, new AchievementsConnector());
        sBelovedsConnectors.put(70, new MedicalProceduresConnector());
        sBelovedsConnectors.put(48, new OrdersConnector());
        sBelovedsConnectors.put(51, new ServicesConnector());

        sUserConnectors = new SyncConnectors();
        sUserConnectors.put(10, new ProfilesConnector());

        /**
         * Connectors that only run when their content type is explicitly requested.
         */
        sCustomBelovedConnectors = new SyncConnectors();
        sCustomBelovedConnectors.put(53, new PaymentMethodConnector());
        sCustomBelovedConnectors.put(65, new PharmacyOrdersConnector());

        sCustomUserConnectors = new SyncConnectors();
        sCustomUserConnectors.put(56, new CommunityUserConnector());
        sCustomUserConnectors.put(55, new CategoriesConnector());
        sCustomUserConnectors.put(57, new TopicsConnector());
        sCustomUserConnectors.put(58, new PostsConnector());
        sCustomUserConnectors.put(59, new CommunityNotificationsConnector());

    }

    /* Account */
    public final Context mContext;
    /**
     * Gives the person id used as the marker id for general connectors, and is passed to every
     * connector.
     */
    public final Session mSession;
    /**
     * Handed to every connector. start raises numUpdates once for each beloved it processes.
     */
    public final SyncResult mResult;
    /* Sync params */
    public final SyncParameters mParameters;
    /**
     * Loaded once at construction and changed in place by every marker update. cancel commits this
     * same object.
     */
    public final SyncMarkers mMarkers;
    /**
     * May be null. start then skips both the user phase and the custom user phase.
     */
    public final Person mSyncUser;
    /* Control */
    public boolean mCancelled;

    /**
     * Create a new instance of {@link SyncHelperMain}.
     *
     * @param context    The application context
     * @param session    The authenticated user session (provide credentials)
     * @param parameters Sync parameters
     * @param result     Sync result (return status to sync manager)
     * @throws Exception on error.
     */
    public SyncHelperMain(final Context context, final Session session, final SyncParameters parameters, final SyncResult result) throws Exception {
        mContext = context;
        mSession = session;
        mResult = result;
        mCancelled = false;
        mParameters = parameters;
        mMarkers = getSyncMarkers(context);
        // Read once here, and start uses this value in every phase.
        mSyncUser = SessionApi.getSessionUser(context);
    }

    @Override/* SyncHelper */
    public void cancel() throws Exception {
        synchronized (sLock) {
            // Markers are committed before the flag is set, so connectors that finished before the
            // cancel keep their recorded sync times. The connector running now gets no marker,
            // because callConnectors checks the flag after its sync returns and breaks before
            // updating.
            updateSyncMarkers(mContext, mMarkers); // commit changes made during last synchronization
            mCancelled = true; // interrupt the current synchronization
        }
    }

    /**
     * Called to start the synchronization process. Depending on the synchronization parameters the strategy will be adapted:
     * - <STRONG>PARTIAL_FOR_PERSON</STRONG>, <STRONG>FULL_FOR_PERSON</STRONG>, <STRONG>FULL_FOR_PERSON_IF_NEEDED</STRONG>: synchronize the requested person profile.
     * - full strategies: synchronize all profiles related to the current user.
     * - <STRONG>FULL_BY_USER_PREFETCH</STRONG>: only the connectors that require a prefetch are synchronized.
     * - <STRONG>FULL_BY_SYSTEM</STRONG>: the alerts are scheduled again once the synchronization is finished.
     * <p/>
     * This is a blocking operation.
     * <p/>
     * The caller is responsible of catching any exception during the synchronization process and eventually handling database roll back.
     *
     * @throws Exception Thrown when synchronization has to be cancel or if an fatal error occurs.
     */
    @Override/* SyncHelper */
    public void start() throws Exception {
        // The strategy picks the person list below, and whether full-sync markers and alert
        // scheduling run at the end.
        final SyncParameters.Strategy strategy = mParameters.getStrategy();
        if (Log.isLoggable("CZSync", Log.DEBUG)) {
            Log.d("CZSync", "Synchronization strategy: " + strategy);
            Log.d("CZSync", "Synchronization started");
        }
        final long time = System.currentTimeMillis();
        if (Log.isLoggable("CZPerf", Log.DEBUG)) { Log.d("CZPerf", "Synchronization started at: " + time); }

        // Stays null unless one of the two person queries runs. A null value at the check below
        // aborts the pass.
        LinkedList<Person> beloveds = null;
        int personCount = 0;
        int connectorCount = 0;

        /**
         * Synchronize the user account.
         */
        if (mSyncUser != null && !mSyncUser.isBeloved()) {
            // The user's own local id keys these markers.
            callConnectors(sUserConnectors, mSyncUser, mSyncUser.getLocalId());
        }
        // Each early return skips the remaining phases, the finish logs and the final marker save.
        // Markers already saved for each connector remain.
        if (mCancelled) { return; }

        /**
         * Synchronize data that is not related to a given Person.
         */
        callConnectors(sGeneralConnectors, null, mSession.getPersonId().hashCode());
        if (mCancelled) { return; }

        /**
         * Synchronize custom user entities
         */
        if (mSyncUser != null) {

            // A content-type list counts as a request for specific types only when it is non-empty
            // and its first entry is not -1. An empty list or a leading -1 leaves every connector
            // eligible.
            boolean contentTypesAreSpecified = false;
            if ((mParameters.getContentTypes().size() > 0) &&
                    !(mParameters.getContentTypes().get(0) == -1)) {
                contentTypesAreSpecified = true;
            }

            // This scan only decides whether the custom map runs at all, and callConnectors then
            // filters it to the requested types. Example: types [55, 2] find CategoriesConnector
            // under 55, so the map runs, but only key 55 passes the filter inside it.
            boolean hasCustomConnectorsToRun = false;
            if (contentTypesAreSpecified) {
                for (int entityType : mParameters.getContentTypes()) {

                    BaseConnector customUserConnector = sCustomUserConnectors.get(entityType);
                    if (customUserConnector != null) {
                        hasCustomConnectorsToRun = true;
                        break;
                    }
                }
            }


            if (hasCustomConnectorsToRun) {
                callConnectors(sCustomUserConnectors, mSyncUser, mSyncUser.getLocalId());
                if (mCancelled) { return; }
            }
        }

        /**
         * Retrieve the person sync list
         */
        if (mParameters.getStrategy().isFull()) {
            // Full strategies sync every beloved stored locally, except those flagged as draft,
            // editing or new.
            final BaseDaoImpl personDao = Content.get().getBaseDao(Person.class);
            QueryBuilder lqueryBuilder = personDao.queryBuilder();
            Where whereClause = lqueryBuilder.where();
            whereClause.eq("is_beloved", true)
                    .and().eq("is_draft", false)
                    .and().eq("is_editing", false)
                    .and().eq("is_new", false);

            final PreparedQuery preparedQuery = lqueryBuilder.prepare();
            // The list may be empty. The per-person loop and the progress event are then skipped.
            beloveds = new LinkedList<>(personDao.query(preparedQuery));
            if (Log.isLoggable("CZSync", Log.DEBUG)) { Log.d("CZSync", "Full synchronization"); }
        } else if ((mParameters.getStrategy() == SyncParameters.Strategy.FULL_FOR_PERSON) || (mParameters.getStrategy() == SyncParameters.Strategy.FULL_FOR_PERSON_IF_NEEDED) || (mParameters.getStrategy() == SyncParameters.Strategy.PARTIAL_FOR_PERSON)) {
            // The person strategies target one beloved by local _id, with the same flag
            // exclusions. A non-beloved or flagged person yields an empty list, so no per-person
            // work runs.
            final long personId = mParameters.getPersonId();
            // A person id of 0 leaves beloveds null, and the check below turns that into
            // SyncFatalException.
            if (personId != 0L) {
                if (Log.isLoggable("CZSync", Log.DEBUG)) { Log.d("CZSync", "Partial synchronization: for person id:" + mParameters.getPersonId()); }
                final BaseDaoImpl personDao = Content.get().getBaseDao(Person.class);
                QueryBuilder lqueryBuilder = personDao.queryBuilder();
                Where whereClause = lqueryBuilder.where();
                whereClause.eq("is_beloved", true)
                        .and().eq("_id", personId)
                        .and().eq("is_draft", false)
                        .and().eq("is_editing", false)
                        .and().eq("is_new", false);

                final PreparedQuery preparedQuery = lqueryBuilder.prepare();
                beloveds = new LinkedList<>(personDao.query(preparedQuery));

            }
        } else {
            // Reached only after the user, general and custom user phases have already run, so
            // their markers are kept.
            throw new Exception("Unknown synchronization strategy");
        }
        if (beloveds == null) { throw new SyncFatalException("Unable to get the person sync list. sync aborted"); }

        personCount = beloveds.size();
        connectorCount = sBelovedsConnectors.size();

        if (personCount > 0) {
            // Integer division truncates at each step before Math.round sees the value. With 3
            // persons, 100 / 3 = 33 and 33 / 28 = 1. With 4 persons, 25 / 28 = 0. connectorCount
            // cannot be 0 here because the beloved map is filled statically.
            final int synchronizationStep = Math.round(100 / personCount / connectorCount);
            // Persons run one after another. A cancel during any connector returns at once,
            // leaving later persons unsynced and their markers untouched.
            for (Person person : beloveds) {

                final long personId = person.getLocalId();

                /**
                 * Synchronize data that belongs to person.
                 */
                callConnectors(sBelovedsConnectors, person, personId);
                if (mCancelled) { return; }

                // Recomputed for each person from the same parameters, so the result is the same
                // each time.
                boolean contentTypesAreSpecified = false;
                if ((mParameters.getContentTypes().size() > 0) &&
                        !(mParameters.getContentTypes().get(0) == -1)) {
                    contentTypesAreSpecified = true;
                }

                boolean hasCustomConnectorsToRun = false;
                if (contentTypesAreSpecified) {
                    for (int entityType : mParameters.getContentTypes()) {

                        BaseConnector customBelovedConnector = sCustomBelovedConnectors.get(entityType);
                        if (customBelovedConnector != null) {
                            hasCustomConnectorsToRun = true;
                            break;
                        }
                    }
                }

                if (hasCustomConnectorsToRun) {
                    callConnectors(sCustomBelovedConnectors, person, personId);
                    if (mCancelled) { return; }
                }

                // Set after each processed person whatever the strategy, PARTIAL_FOR_PERSON
                // included. It is saved at once, so a later failure keeps it.
                mMarkers.setLastFullSyncForPerson(personId);
                updateSyncMarkers(mContext, mMarkers);
                if (Log.isLoggable("CZSync", Log.DEBUG)) {
                    Log.d("CZSync", "Last full sync for person (" + personId + "): markers=" + mMarkers);
                }

                // Counts persons, not connectors or records.
                mResult.stats.numUpdates++;
            }
            // Posted once, after the loop, with the step computed above, and only when at least
            // one person was listed.
            EventProvider.BUS.post(SyncEvent.progress(synchronizationStep));
        }


        if (Log.isLoggable("CZSync", Log.DEBUG)) { Log.d("CZSync", "Synchronization finished"); }
        if (Log.isLoggable("CZPerf", Log.DEBUG)) { Log.d("CZPerf", "Synchronization finished in " + (System.currentTimeMillis() - time) + "ms"); }
        // Only full strategies record the overall full-sync time. Person strategies end with just
        // the per-person and per-connector markers.
        if (strategy.isFull()) {
            /* now synchronization is finished we save the markers in database */
            mMarkers.setLastFullSync();
            updateSyncMarkers(mContext, mMarkers);
            // Only a full sync started by the system reschedules alerts.
            if (strategy == SyncParameters.Strategy.FULL_BY_SYSTEM) {
                AlertManager.get().schedule();
            }
        }
    }

    /**
     * Call all connectors registered in the connector list.
     *
     * @param userId The id the sync markers of the connectors are stored for.
     * @throws Exception Something went wrong at any point (db transaction, web-service, etc.)
     */
    public final void callConnectors(final LinkedHashMap<Integer, BaseConnector> connectors, final Person person, final long userId) throws Exception {

        // Runs in the map's insertion order. The loop ends early on logout or cancel.
        for (Map.Entry<Integer, BaseConnector> item : connectors.entrySet()) {
            final Integer connectorType = item.getKey();
            final BaseConnector connector = item.getValue();

            // Checked before each connector. The break leaves mCancelled unchanged and posts no
            // event, so start goes on to its next phase.
            if (SessionController.getInstance().mIsLoggingOut) {
                break;
            }

            /**
             * Determine whether it is needed to synchronize this connector.
             */
            boolean prefetchStrategyActive = mParameters.getStrategy() == SyncParameters.Strategy.FULL_BY_USER_PREFETCH;
            boolean prefetchNeeded = connector.mPrefetchRequired;
            ArrayList<Integer> requestedContentTypes = mParameters.getContentTypes();
            boolean synchronizationNeeded = true;
            String connectorShortName = connector.getClass().getSimpleName();

            // The content-type filter runs whenever this skip does not apply. Under the prefetch
            // strategy, a connector that requires prefetch must therefore also be among the
            // requested types when types are given. Example: types [2, 45] leave
            // MedicationsConnector and OptionsConnector eligible and skip every other key.
            if (prefetchStrategyActive && !prefetchNeeded) {
                synchronizationNeeded = false;
                if (Log.isLoggable("CZSync", Log.DEBUG)) {
                    Log.d("CZSync", "Prefetch strategy: prefetch is not required for " + connectorShortName);
                }
            } else if (!requestedContentTypes.isEmpty() && (requestedContentTypes.get(0) != -1)) {
                if (!requestedContentTypes.contains(connectorType)) {
                    synchronizationNeeded = false;
                    if (Log.isLoggable("CZSync", Log.DEBUG)) { Log.d("CZSync", "Partial prefetch: sync not requested for " + connectorShortName); }
                }
            }

            if (synchronizationNeeded) {
                // Each connector receives its own SyncParameters built from mParameters, not
                // mParameters itself.
                final SyncParameters parameters = new SyncParameters(mParameters);
                // Read here for the debug log only; the connector is not given this value.
                final long lastSynchronizationTime = mMarkers.getLastConnectorSync(connectorType, userId);
                if (Log.isLoggable("CZSync", Log.DEBUG)) {
                    Log.d("CZSync", "Last " + connectorType + " sync for person (" + userId + "): lastUpdate= " + lastSynchronizationTime);
                }

                // An exception from a connector propagates out of start, so neither that connector
                // nor any later one gets a marker. The caller handles rollback, as start's doc
                // says.
                connector.sync(mContext, Content.get(), mSession, parameters, person, mResult);

                // Checked after sync returns, so a cancel takes effect between connectors, not
                // inside one.
                if (mCancelled) {
                    EventProvider.BUS.post(SyncEvent.cancelled(mEnforceState));
                    break;
                } else {
                    // The marker is keyed by content type and id, and saved after each connector
                    // so finished work is kept if a later step fails.
                    mMarkers.setLastConnectorSync(connectorType, userId);
                    updateSyncMarkers(mContext, mMarkers);
                    if (Log.isLoggable("CZSync", Log.DEBUG)) { Log.d("CZSync", connectorType + " sync for person (" + userId + "): markers=" + mMarkers); }
                }
            }
        }
    }

    /**
     * Try to match the received entity names in the connector list.
     *
     * @param entityName The entity names, may be null
     * @return The types of the connectors matching the entity names. It can be empty if none was found.
     */
    public static List<Integer> matchEntitiesType(final String[] entityName) {
        // Collecting into a connector map merges duplicates. A type matched by several names or
        // maps appears once, at its first position.
        final SyncConnectors connectors = new SyncConnectors();
        // A null array yields an empty list.
        if (entityName != null) {
            for (String request : entityName) {
                // Each name is searched in the general map, then the per-person map, then the
                // custom per-person map. The user and custom user maps are not searched.
                matchConnector(sGeneralConnectors, request, connectors);
                matchConnector(sBelovedsConnectors, request, connectors);
                matchConnector(sCustomBelovedConnectors, request, connectors);
            }
        }

        final List<Integer> entities = new ArrayList<>();
        for (Map.Entry<Integer, BaseConnector> element : connectors.entrySet()) {
            entities.add(element.getKey());
        }

        return entities;
    }

    /**
     * Adds each connector of the given map that lists entityName among its supported entities.
     * TextUtils.equals treats two nulls as equal, so a null name matches a null entry.
     */
    public static void matchConnector(final SyncConnectors connectors, final String entityName, final SyncConnectors applicants) {

        for (Map.Entry<Integer, BaseConnector> element : connectors.entrySet()) {
            final String[] entities = element.getValue().supportedEntities();
            // Connectors returning null support no names and are skipped.
            if (entities != null) {
                for (String candidate : entities) {
                    if (TextUtils.equals(candidate, entityName)) {
                        // The loop does not stop at a match. Putting the same key again leaves the
                        // map's size unchanged.
                        applicants.put(element.getKey(), element.getValue());
                    }
                }
            }
        }
    }
}
