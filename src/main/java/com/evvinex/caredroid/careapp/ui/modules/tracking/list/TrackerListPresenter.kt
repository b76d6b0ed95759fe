package com.evvinex.caredroid.careapp.ui.modules.tracking.list

import com.evvinex.caredroid.careapp.amalia.BasePersonCareDroidPresenter
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemEvent
import com.evvinex.caredroid.careapp.amalia.viewevent.SimpleModuleViewEvent
import com.evvinex.caredroid.careapp.amalia.viewstate.SimpleModuleViewState
import com.evvinex.caredroid.careapp.events.sync.SampleSyncEvent
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.PersonFieldChanges
import com.evvinex.caredroid.careapp.model.Sample
import com.evvinex.caredroid.careapp.model.SampleReminder
import com.evvinex.caredroid.careapp.model.TrackerSettings
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardType
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.cardConfig
import com.evvinex.caredroid.careapp.ui.common.queryable.querySamples
import com.evvinex.caredroid.careapp.ui.common.queryable.queryTrackerReminderByType
import com.evvinex.caredroid.careapp.ui.common.queryable.queryTrackerSettingsForTracker
import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackerGraphingUtils
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingLocalSettings
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.Parameters
import com.squareup.otto.Subscribe
import com.talmetec.amalia.core.ViewEvent
import com.talmetec.amalia.ui.recyclerview.RecyclerViewState
import kotlinx.coroutines.launch

/**
 * Health trackers list: one card per tracker the person has not hidden, in the order saved by the
 * tracking setup screen, each with its latest value and a chart of its samples.
 */
class TrackerListPresenter : BasePersonCareDroidPresenter(true), ModuleLocalSettings.Callback {

    override fun observableModels(): List<Class<out BaseCachedModel>> =
        listOf(Sample::class.java, SampleReminder::class.java, TrackerSettings::class.java)

    override fun onPersonInitialized(person: Person) {
        trackingSettings().registerCallback(this)
        loadData()
    }

    /** The tracking setup announces the trackers it hid or moved under the ordering key. */
    override fun onModuleLocalSettingsChanged(key: String?) {
        if (key == TrackingLocalSettings.KEY_ORDER_OF_TRACKERS) {
            loadData()
        }
    }

    override fun onPresenterDestroyed() {
        super.onPresenterDestroyed()
        trackingSettings().unregisterCallback(this)
    }

    private fun trackingSettings() = ModulesProvider.getInstance().get("tracking").getModuleSettings() as TrackingLocalSettings

    override fun onPersonChanged(person: Person, changes: PersonFieldChanges) {
        if (changes.personIdChanged) {
            loadData()
        }
    }

    override fun onContentChanged(dataClass: Class<out BaseCachedModel>) {
        loadData()
    }

    @Subscribe
    fun onSamplesSynced(event: SampleSyncEvent) {
        // A finished or failed sync ends the refresh spinner with a reload.
        if (!event.mIsSyncing && event.mLocalId == currentPerson.localId) {
            loadData()
        }
    }

    override fun onViewEvent(event: ViewEvent) {
        when (event) {
            is SimpleModuleViewEvent.RefreshRequest -> {
                pushState(SimpleModuleViewState.RefreshStarted())
                sync(SAMPLES_CONTENT_TYPE)
            }
            is CardViewItemEvent.ContentClicked -> openTracker(event.cardConfig)
            is CardViewItemEvent.PrimaryButtonClicked -> openTracker(event.cardConfig)
        }
    }

    private fun openTracker(cardConfig: CardConfig) {
        val moduleUri = ModuleUri.performActionViewer()
            .forPerson(uri)
            .on("tracking")
            .withId(cardConfig.ownerId)
            .build()
        pushState(SimpleModuleViewState.NavigationRequest(moduleUri))
    }

    private fun loadData() {
        defaultScope.launch {
            val person = currentPerson
            val personId = ModuleUri.getPersonId(uri)
            val settings = ModulesProvider.getInstance().get(uri).getModuleSettings() as TrackingLocalSettings
            val ordering = settings.getOrdering(personId).reverseMapping
            val trackers = TrackingRegistry.getInstance().allTrackers
                .filter { !settings.isHidden(it.type, personId) }
                .sortedWith(Comparator { lhs, rhs ->
                    TrackingLocalSettings.TrackerOrdering.compareIntegers(ordering[lhs.type], ordering[rhs.type])
                })

            val items = trackers.map { TrackerListItem(buildCard(person, it)) }
            pushState(RecyclerViewState.ListLoaded(items))
        }
    }

    private fun buildCard(person: Person, tracker: Tracker): CardConfig {
        val samples = querySamples(person, tracker.type)
        val sampleReminders = queryTrackerReminderByType(person, tracker.type)
        val trackerSettings = queryTrackerSettingsForTracker(person, tracker.type)
        val parameters = Parameters.buildStandardListParams(MAX_PREVIEW_MEASUREMENTS_COUNT, X_AXIS_LABEL_COUNT_MAX)
        val graphingUtils = TrackerGraphingUtils(parameters, tracker, samples, trackerSettings, applicationContext)
        val preparedGraphInfo = graphingUtils.prepareGraphInfo()
        val lineData = graphingUtils.produceLineData()
        val measurementType = tracker.infoProvider.getMeasurementConfig(tracker, applicationContext).defaultMeasurementType

        // The latest sample's first measurement is the card's value line.
        val latest = samples.maxByOrNull { it.millis }
        val latestInfo = latest?.let { tracker.infoProvider.getMeasurementInfo(applicationContext.resources, it).firstOrNull() }

        return cardConfig {
            ownerId = tracker.type
            type = CardType.Standard
            headline = getString(tracker.nameResId)
            body = latestInfo?.let { "${it.value} ${it.unit ?: ""}".trim() }

            icon {
                id = tracker.iconResId
            }

            embeddedContent {
                state = TrackerItemViewState.ChartDataReady(
                    tracker, samples, sampleReminders, trackerSettings,
                    lineData, parameters, measurementType, false, preparedGraphInfo.hasEnoughEntries
                )
            }
        }
    }

    companion object {
        private const val SAMPLES_CONTENT_TYPE = 42
        private const val MAX_PREVIEW_MEASUREMENTS_COUNT = 5L
        private const val X_AXIS_LABEL_COUNT_MAX = 4
    }
}
