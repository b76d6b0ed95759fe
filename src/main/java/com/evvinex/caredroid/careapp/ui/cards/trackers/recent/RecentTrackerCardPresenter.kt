/*
 * Loads the person's most recent non-deleted samples on a coroutine and keeps up to
 * MOST_RECENT_TRACKERS_LIST_COUNT samples whose type the tracking registry supports. It then
 * pushes either a display state, whose data is the RenderCard state the view delegate renders, or
 * a dismiss state when no samples exist. Reloads happen when the person is initialized, when the
 * person id changes, when Sample content changes, and when a medication or sample sync finishes
 * for the current person. Clicking the primary button opens the tracking view, and clicking a
 * tracker row opens the viewer for that sample's type.
 */
package com.evvinex.caredroid.careapp.ui.cards.trackers.recent

import com.evvinex.caredroid.CareDroidException
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.BasePersonCareDroidPresenter
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemEvent
import com.evvinex.caredroid.careapp.events.sync.MedicationsSyncEvent
import com.evvinex.caredroid.careapp.events.sync.SampleSyncEvent
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.Sample
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonType
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigAnalyticsProvider
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigEmitter
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardType
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.cardConfig
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.tracking.SampleUtils
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.ktx.IO_POOL_DISPATCHER
import com.squareup.otto.Subscribe
import com.talmetec.amalia.core.ViewEvent

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import com.evvinex.caredroid.careapp.content.BaseDao
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.pushDismissCardState
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.pushDisplayCardState

/**
 * Presentation logic for card displaying most recent trackers the user has.
 */
class RecentTrackerCardPresenter : BasePersonCareDroidPresenter(true), CardConfigEmitter {

    /**
     * This id is also set as the card's ownerId in buildCard.
     */
    override val cardOwnerId = "RECENT_TRACKERS"

    override val analyticsProvider = CardConfigAnalyticsProvider(
            "Tracking",
            "Insight",
            "Recent activity",
            "Dashboard")

    /**
     * The RenderCard data carries the items to
     * RecentTrackerCardCustomViewDelegate.renderViewState.
     */
    fun buildCard(trackerItems: List<RecentTrackerItem>) = cardConfig {
        ownerId = cardOwnerId
        data = RecentTrackerCardViewState.RenderCard(trackerItems)

        type = CardType.Grey
        subheading = getString(R.string.card_recent_trackers_subheading)
        headline = getString(R.string.card_recent_trackers_title)

        icon {
            id = R.drawable.card_recent_trackers_icon
        }

        button {
            type = CardButtonType.Primary
            text = getString(R.string.card_recent_trackers_see_all)
        }
    }

    private fun loadData() {
        // Each call starts its own coroutine on IO_POOL_DISPATCHER, and that coroutine pushes the
        // resulting card state itself.
        CoroutineScope(IO_POOL_DISPATCHER).launch {
            val dao: BaseDao<Sample> = Content.get().getBaseDao(Sample::class.java)
            val queryBuilder = dao.queryBuilder()

            // The query takes samples for the person id in uri that are not deleted, groups them
            // by type, and orders them newest first by timestamp.
            val preparedQuery = queryBuilder.orderBy("timestamp", false)
                    .groupBy("type")
                    .having(String.format("MAX(%s)", "timestamp"))
                    .where()
                    .eq("person_local_id", ModuleUri.getPersonId(uri))
                    .and()
                    .eq("is_deleted", false)
                    .prepare()

            // This is set after preparedQuery was prepared. The builder is then handed to
            // bindMeasurements together with the query results.
            queryBuilder.selectColumns("_id")
            val samples = SampleUtils.bindMeasurements(queryBuilder, dao.query(preparedQuery))
            val trackerItems = ArrayList<RecentTrackerItem>()

            // No samples at all dismisses the card. If there are samples but none has a supported
            // type, the card is still shown with an empty list.
            if (samples.isEmpty()) {
                pushDismissCardState()
            } else {
                val registry = TrackingRegistry.getInstance()
                for (sample in samples) {
                    // The loop walks every sample in query order. For example, with types A
                    // (unsupported), then B, C, D and E (supported), the items are B, C and D.
                    if (registry.isSupported(sample.type) && trackerItems.size < MOST_RECENT_TRACKERS_LIST_COUNT) {
                        trackerItems.add(RecentTrackerItem(sample))
                    }
                }
                pushDisplayCardState(buildCard(trackerItems))
            }
        }
    }

    override fun onContentChanged(dataClass: Class<out BaseCachedModel>) {
        // Changes to other model classes do not reload this card.
        if (dataClass == Sample::class.java) {
            loadData()
        }
    }

    override fun onPersonChanged(person: Person) {
        val personFieldChanges = person.fieldChanges
        // fieldChanges can be null; only a change of person id triggers a reload.
        if (personFieldChanges != null && personFieldChanges.personIdChanged) {
            loadData()
        }
    }

    override fun onPersonInitialized(person: Person) {
        loadData()
    }

    @Suppress("unused")
    @Subscribe
    fun onSyncMedicationChanged(event: MedicationsSyncEvent) {
        // Reloads only when the sync is done and belongs to the current person.
        if (event.isDone && event.mLocalId == currentPerson.localId) {
            loadData()
        }
    }

    @Suppress("unused")
    @Subscribe
    fun onSyncSampleChanged(event: SampleSyncEvent) {
        // Requires all three at once: a successful result, progress at 100, and the current
        // person.
        if (CareDroidException.isSuccess(event.mResult) && event.mProgress == 100 && event.mLocalId == currentPerson.localId) {
            loadData()
        }
    }

    override fun onViewEvent(event: ViewEvent) {
        when (event) {
            is CardViewItemEvent.PrimaryButtonClicked ->
                event.moduleData.apply {
                    // Opens the tracking module's view for the person in moduleData, with
                    // Dashboard as the source.
                    moduleCallback.onModuleActionAsked(ModuleUri.performActionView()
                            .withSource("Dashboard")
                            .forPerson(uri)
                            .on("tracking")
                            .build())
                }

            is CardViewItemEvent.CustomContentEvent -> {
                when (event.customContentEvent) {
                    is RecentTrackerCardViewEvent.TrackerItemClicked -> {
                        event.moduleData.moduleCallback.apply {
                            // The explicit cast repeats the type check from the when branch to get
                            // the typed event.
                            val trackerEvent = (event.customContentEvent as RecentTrackerCardViewEvent.TrackerItemClicked)
                            onModuleActionAsked(ModuleUri.performActionViewer()
                                    .withSource("Dashboard")
                                    .forPerson(event.moduleData.uri)
                                    .on("tracking")
                                    .withId(trackerEvent.trackerItem.sample!!.type)
                                    .build())
                        }
                    }
                }
            }
        }
    }

    /**
     * Only sample is a constructor property, so equals and hashCode ignore tracker. The !! throws
     * if the registry has no tracker for the type; loadData creates items only for types where
     * isSupported is true.
     */
    data class RecentTrackerItem(val sample: Sample) {
        var tracker: Tracker = TrackingRegistry.getInstance().getTracker(sample.type)!!
    }
}
