/*
 * Drives one person's tracker list and chart screen. It reads samples, reminders and tracker
 * settings from local queries, pushes view states, and enqueues API fetches when local data is
 * missing or the user asks for the full history. onPersonInitialized must run first, since it sets
 * currentMeasurementType and does the first loadData; content changes, person id changes and sync
 * events run loadData again. Each fetch goes through the private requestData(query) and is tagged
 * with apiServiceToken, so only matching ApiServiceEvents clear isFetching and reload. View events
 * become module URIs for the callback, state pushes or fetches.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers


import com.talmetec.amalia.ext.mainScope
import com.evvinex.caredroid.careapp.utils.getTagId

import com.evvinex.caredroid.Authorities
import com.evvinex.caredroid.CareDroidException
import com.evvinex.caredroid.careapp.amalia.BasePersonCareDroidPresenter
import com.evvinex.caredroid.careapp.events.sync.ApiServiceEvent
import com.evvinex.caredroid.careapp.events.sync.SampleSyncEvent
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.PersonFieldChanges
import com.evvinex.caredroid.careapp.model.Sample
import com.evvinex.caredroid.careapp.model.SampleReminder
import com.evvinex.caredroid.careapp.model.SamplesQuery
import com.evvinex.caredroid.careapp.model.TrackerSettings
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.model.base.SyncParameters
import com.evvinex.caredroid.careapp.service.api.SampleApi
import com.evvinex.caredroid.careapp.service.apiservice.ApiService
import com.evvinex.caredroid.careapp.service.sync.connectors.SamplesConnector
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.common.queryable.querySamples
import com.evvinex.caredroid.careapp.ui.common.queryable.queryTrackerReminderByType
import com.evvinex.caredroid.careapp.ui.common.queryable.queryTrackerSettingsForTracker
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider
import com.evvinex.caredroid.careapp.ui.modules.tracking.SampleUndoAction
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingLocalSettings
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry
import com.squareup.otto.Subscribe
import com.talmetec.amalia.core.ViewEvent

import java.util.UUID

import kotlinx.coroutines.launch

import org.joda.time.DateTime
import org.joda.time.LocalDate

class TrackerViewerListPresenter :
    BasePersonCareDroidPresenter(true) {
    lateinit var currentMeasurementType: String

    var isFetching: Boolean = false
    /**
     * Built from the tag id and a random UUID, so the value is specific to this presenter
     * instance; onApiServiceSyncChanged uses it to ignore responses to other requests.
     */
    private val apiServiceToken: Long = Authorities.createLoaderId(getTagId(), UUID.randomUUID().toString()).toLong()

    private var samples: List<Sample> = emptyList()
    private var sampleReminders: List<SampleReminder> = emptyList()

    private var trackerSettings: TrackerSettings? = null

    /** `true` if the user asked for all samples (see [TrackerChartViewEvent.ChartAllSelected]), else `false` */
    var allRequested = false

    /** `true` if all samples for this Tracker exist on the device, else `false` */
    var allSamplesFetched = false

    /**
     * Lazy, so the entity id is read from uri on first access rather than at construction.
     */
    private val trackerType by lazy { ModuleUri.getEntityIdString(uri) }

    /**
     * The !! throws if the registry has no tracker for trackerType.
     */
    private val tracker by lazy { TrackingRegistry.getInstance().getTracker(trackerType)!! }

    override fun onPersonInitialized(person: Person) {
        // Starts from the tracker's default measurement type; the chart can later replace it
        // through ChartMeasurementTypeChanged.
        currentMeasurementType = tracker.infoProvider.getMeasurementConfig(tracker, applicationContext).defaultMeasurementType
        loadData()
    }

    override fun onContentChanged(dataClass: Class<out BaseCachedModel>) {
        // Matches the classes returned by observableModels; changes to any other model are
        // ignored.
        if (dataClass == Sample::class.java || dataClass == SampleReminder::class.java || dataClass == TrackerSettings::class.java) {
            loadData()
        }
    }

    override fun onPersonChanged(person: Person, changes: PersonFieldChanges) {
        // Other person field changes do not need a reload because the queries depend only on the
        // person and tracker.
        if (changes.personIdChanged) {
            loadData()
        }
    }

    override fun observableModels(): List<Class<out BaseCachedModel>> {
        val models = arrayListOf<Class<out BaseCachedModel>>()
        models.add(Sample::class.java)
        models.add(SampleReminder::class.java)
        models.add(TrackerSettings::class.java)
        return models
    }

    fun loadData() {
        this.mainScope.launch {
            // Count before the new query, compared with the new count below to decide whether the
            // last fetch brought anything new.
            val sampleCount = samples.size
            samples = querySamples(currentPerson, trackerType)
            sampleReminders = queryTrackerReminderByType(currentPerson, trackerType)
            trackerSettings = queryTrackerSettingsForTracker(currentPerson, trackerType)

            val personId = ModuleUri.getPersonId(uri)
            val trackingSettings = ModulesProvider.getInstance().get(uri).getModuleSettings() as TrackingLocalSettings
            // Has prefetch been done for this person/tracker?
            val prefetchDone = trackingSettings.isTrackerPrefetchDone(trackerType, personId)
            // Example: 100 samples before and 150 after a fetch gives false, so when allRequested
            // is set another fetch starts from the last sample; 150 before and 150 after gives
            // true and stops the loop. On a first load returning nothing, 0 equals 0, so this is
            // also true.
            allSamplesFetched = samples.size == sampleCount
            if (allRequested && !allSamplesFetched) {
                fetchAllSamples()
            }

            // The flag is saved before the request so the empty-tracker prefetch runs once per
            // tracker and person. This branch pushes no SamplesLoaded; the view updates when the
            // sync completes and onApiServiceSyncChanged calls loadData again.
            if (samples.isEmpty() && !prefetchDone) {
                trackingSettings.setTrackerPrefetchDone(trackerType, personId)
                val monthStart = LocalDate.now().plusDays(1)
                requestData(monthStart)
            } else {
                pushState(TrackerViewerListViewState.SamplesLoaded(currentPerson, samples, sampleReminders, trackerSettings))
            }

        }
    }

    /**
     * Reloads on every sample sync event, whatever person or tracker it concerns.
     */
    @Subscribe
    fun onSamplesSynced(event: SampleSyncEvent) {
        loadData()
    }

    @Subscribe
    fun onApiServiceSyncChanged(event: ApiServiceEvent<*>) {
        // Only events carrying this presenter's token are handled.
        if (apiServiceToken == event.mToken) {
            // A failed result ends the fetch and reports it to the view.
            if (!CareDroidException.isSuccess(event.mResult)) {
                isFetching = false
                pushState(TrackerViewerListViewState.SamplesSyncFailed)
            }
            // Completion clears the fetch flag, reports success, then reloads so the new samples
            // reach the view.
            if (event.mProgress == 100) {
                isFetching = false
                pushState(TrackerViewerListViewState.SamplesSyncSuccess)
                loadData()
            }
        }
    }

    override fun onViewEvent(event: ViewEvent) {
        when (event) {
            is TrackerViewerListViewEvent.SyncSamplesByDate -> {
                requestData(event.start, event.end)
            }
            is TrackerViewerListViewEvent.SyncAllSamples -> {
                // fetchAllSamples does nothing unless this flag is set, so it must be set first.
                allRequested = true
                fetchAllSamples()
            }

            is TrackerViewerListViewEvent.EditTrackerReminders -> {
                val moduleUri = ModuleUri.performActionEdit()
                    .forPerson(uri)
                    .on("tracking_reminder")
                    .withId(trackerType)
                    .build()
                event.moduleCallback.onModuleActionAsked(moduleUri)
            }

            is TrackerViewerListViewEvent.AddSample -> {
                val moduleUriBuilder = ModuleUri.performActionAdd()
                // When the tracker has no samples yet, the add screen gets the tracker type as its
                // default reminder parameter.
                if (samples.isEmpty()) {
                    moduleUriBuilder.withParameter(BaseTrackerEditFragment.KEY_DEFAULT_REMINDER, trackerType)
                }
                val moduleUri = moduleUriBuilder
                    .withSource(uri)
                    .forPerson(uri)
                    .on("tracking")
                    .withId(trackerType)
                    .build()
                event.moduleCallback.onModuleActionAsked(moduleUri)
            }
            is TrackerViewerListViewEvent.ShareTracker -> {
                val moduleUri = ModuleUri.performActionView()
                    .modal()
                    .forPerson(uri)
                    .on("tracking_print")
                    .withId(trackerType)
                    .build()
                event.moduleCallback.onModuleActionAsked(moduleUri)
            }
            is TrackerViewerListViewEvent.EditSample -> {
                // The URI names the tracker and then the sample's local id under the same segment.
                val moduleUri = ModuleUri.performActionEdit()
                    .forPerson(uri)
                    .on("tracking")
                    .withId(trackerType)
                    .on("tracking")
                    .withId(event.sample.localId)
                    .build()
                event.moduleCallback.onModuleActionAsked(moduleUri)
            }
            is TrackerViewerListViewEvent.DeleteSample -> {
                val moduleUri = ModuleUri.performResult()
                    .forPerson(uri)
                    .on("tracking")
                    .withId(trackerType)
                    .on("tracking")
                    .withId(event.sample.localId)
                    .build()
                // Deletion is handed to SampleUndoAction with a result URI instead of going
                // straight to the callback.
                SampleUndoAction(applicationContext, moduleUri, event.moduleCallback).start(Sample::class.java)
            }
            is TrackerViewerListViewEvent.EditTrackerTarget -> {
                val moduleUri = ModuleUri.performActionEdit()
                    .forPerson(uri)
                    .on("tracking_target")
                    .withId(trackerType)
                    .build()
                event.moduleCallback.onModuleActionAsked(moduleUri)
            }
            is TrackerChartViewEvent.ChartMeasurementTypeChanged -> {
                // Re-pushes the cached data with no new query; the view picks up the new
                // measurement type.
                currentMeasurementType = event.newMeasurementType
                pushState(TrackerViewerListViewState.SamplesLoaded(currentPerson, samples, sampleReminders, trackerSettings))
            }
            is TrackerChartViewEvent.ChartAllSelected -> {
                allRequested = true
                fetchAllSamples()
            }
            is TrackerChartViewEvent.ChartGestureCompleted -> {
                val minDateMillis = event.minMillis
                val maxDateMillis = event.maxMillis
                pushState(TrackerViewerListViewState.DateRangeChanged(minDateMillis, maxDateMillis))
            }
            is TrackerChartViewEvent.ChartDateRangeRadioGroupUsed -> {
                trackDateRangeChangeAnalytics(event.analyticsFilter)
            }
            is TrackerChartViewEvent.ChartDateRangeChanged -> {
                // A manual range choice cancels the full-history request, so later reloads stop
                // fetching older samples.
                allRequested = false
                pushState(TrackerViewerListViewState.DateRangeChanged(event.minMillis, event.maxMillis))
            }
        }

    }

    /**
     * Fetches all samples not already synchronized to the device.
     */
    private fun fetchAllSamples() {
        if (allRequested) {
            // Uses the last sample's time in the list as the query end, or tomorrow when there are
            // no samples.
            val lastSampleDate = LocalDate(samples.lastOrNull()?.millis ?: DateTime.now().plusDays(1).millis)
            requestData(lastSampleDate)
        }
    }

    /**
     * Public range fetch for SyncSamplesByDate, with both start and end given.
     */
    fun requestData(start: LocalDate, end: LocalDate) {
        val query = SamplesConnector.getSamplesQuery(start, end, trackerType)
        requestData(query)
    }

    fun trackDateRangeChangeAnalytics(analyticsFilter: String?) {
        // A null filter records no analytics event.
        if (analyticsFilter != null) {
            Analytics.builder()
                .featureUsed("Tracker date range changed")
                .filter(analyticsFilter)
                .trackerType(tracker.type)
                .trackEvent()
        }
    }

    private fun requestData(date: LocalDate) {
        // The query has no start date, uses date as the end and passes 100 as its last argument.
        val query = SamplesConnector.getSamplesQuery(null, date, trackerType, 100)
        requestData(query)
    }

    private fun requestData(query: SamplesQuery) {
        // Stays true until a matching ApiServiceEvent reports failure or progress 100.
        isFetching = true
        val parameters = SyncParameters.create()
        // The serialized query travels in the sync parameters as argument 42.
        parameters.setArguments(42, query.serialize())

        val builder = ApiService.moduleApiGet()
        builder.mModuleApiClass = SampleApi::class.java
        // The request is made for the person id taken from the presenter's URI.
        builder.mPersonLocalId = ModuleUri.getPersonId(uri)
        builder.syncParameters(parameters)
        // Tags the request so onApiServiceSyncChanged can recognise its events.
        builder.mToken = apiServiceToken
        builder.build().enqueue(applicationContext)
    }
}
