/*
 * Builds the dashboard's card list from many child presenters. On each bind it registers the
 * children in PresenterRepository under the NOW, UPCOMING and RECOMMENDED sections, creates new
 * scopes and channels, starts both consumer loops and only then binds the children. The main
 * thread sends each child ViewState into a rendezvous channel. A Default-dispatcher loop applies
 * it through updateRepository and, when the repository changed, rebuilds the item list. That list
 * goes through a conflated broadcast channel to a main-scope loop that pushes it as ListLoaded.
 * Card events go back to the presenter that owns the card, and visible-item events go to
 * DashboardActionTracker.
 */
package com.evvinex.caredroid.careapp.ui.modules.dashboard

import androidx.lifecycle.LifecycleOwner
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.BaseCareDroidPresenter
import com.evvinex.caredroid.careapp.amalia.BasePersonCareDroidPresenter
import com.evvinex.caredroid.careapp.amalia.childPresenterProviderExt
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardRecyclerViewItem
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemEvent
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemState
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.HeaderRecyclerViewItem
import com.evvinex.caredroid.careapp.amalia.viewstate.SimpleModuleViewState
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.TimeBucketType
import com.evvinex.caredroid.careapp.ui.cards.adherence.progress.AdherenceProgressCardPresenter
import com.evvinex.caredroid.careapp.ui.cards.adherence.progress.AdherenceProgressCardViewItem
import com.evvinex.caredroid.careapp.ui.cards.adherence.track.AdherenceCardPresenter
import com.evvinex.caredroid.careapp.ui.cards.adherence.track.AdherenceCardViewItem
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigEmitter
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.SectionConfig
import com.evvinex.caredroid.careapp.ui.cards.common.CardGroupPresenter
import com.evvinex.caredroid.careapp.ui.cards.conditions.ConditionsCardPresenter
import com.evvinex.caredroid.careapp.ui.cards.order.status.PharmacyOrderStatusPresenter
import com.evvinex.caredroid.careapp.ui.cards.conditions.ConditionsCardViewItem
import com.evvinex.caredroid.careapp.ui.cards.debug.flow.FlowTestingCardViewItem
import com.evvinex.caredroid.careapp.ui.cards.debug.flow.FlowTestingPresenter
import com.evvinex.caredroid.careapp.ui.cards.debug.transition.TransitionTestingPresenter
import com.evvinex.caredroid.careapp.ui.cards.medicationpromotion.CreateMedicationPromotionCardPresenter
import com.evvinex.caredroid.careapp.ui.cards.medicationscanstatus.MedicationScanStatusCardPresenter
import com.evvinex.caredroid.careapp.ui.cards.medicationscanstatus.MedicationScanStatusCardViewItem
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.FirstUseModulePromoterPresenter
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.ModulePromoterPresenter
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.StaleUseModulePromoterPresenter
import com.evvinex.caredroid.careapp.ui.cards.referral.ReferralProgramPresenter
import com.evvinex.caredroid.careapp.ui.cards.reminderpromotion.ReminderPromotionCardViewItem
import com.evvinex.caredroid.careapp.ui.cards.reminderpromotion.ReminderPromotionPresenter
import com.evvinex.caredroid.careapp.ui.cards.streaks.ActiveAdherenceStreakPresenter
import com.evvinex.caredroid.careapp.ui.cards.streaks.ActiveAdherenceStreakViewItem
import com.evvinex.caredroid.careapp.ui.cards.streaks.NewBestAdherenceStreakPresenter
import com.evvinex.caredroid.careapp.ui.cards.streaks.NewBestAdherenceStreakViewItem
import com.evvinex.caredroid.careapp.ui.cards.streaks.RecoverAdherenceStreakPresenter
import com.evvinex.caredroid.careapp.ui.cards.trackers.promo.TrackersPromoCardPresenter
import com.evvinex.caredroid.careapp.ui.cards.trackers.recent.RecentTrackerCardPresenter
import com.evvinex.caredroid.careapp.ui.cards.trackers.recent.RecentTrackerCardViewItem
import com.evvinex.caredroid.careapp.ui.cards.trackers.recommended.RecommendedTrackersCardPresenter
import com.evvinex.caredroid.careapp.ui.cards.trackers.reminders.TrackerReminderCardPresenter
import com.evvinex.caredroid.careapp.ui.cards.trackers.reminders.TrackerReminderCardViewItem
import com.talmetec.amalia.core.BasePresenter
import com.talmetec.amalia.core.ViewEvent
import com.talmetec.amalia.core.ViewState
import com.talmetec.amalia.ui.recyclerview.AmaliaCommonEvent
import com.talmetec.amalia.ui.recyclerview.RecyclerViewState
import com.talmetec.amalia.ui.recyclerview.adapter.RecyclerItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ConflatedBroadcastChannel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

const val DEBOUNCE_TIME = 300L

class DashboardPresenter : BasePersonCareDroidPresenter(true), PresenterRepository.Provider {

    /**
     * Exposed through PresenterRepository.Provider and shared with DashboardActionTracker below;
     * populatePresenterRepository clears and refills it on every bind.
     */
    override val presenterRepository = PresenterRepository()

    /**
     * These three presenters differ only in the index argument; each must report a distinct
     * cardOwnerId, because trackPresenterEmission silently skips a presenter whose owner id is
     * already registered.
     */
    private val recommendedTrackerPresenter1: RecommendedTrackersCardPresenter by childPresenterProviderExt { RecommendedTrackersCardPresenter(0) }
    private val recommendedTrackerPresenter2: RecommendedTrackersCardPresenter by childPresenterProviderExt { RecommendedTrackersCardPresenter(1) }
    private val recommendedTrackerPresenter3: RecommendedTrackersCardPresenter by childPresenterProviderExt { RecommendedTrackersCardPresenter(2) }
    private val reminderPromotionPresenter: ReminderPromotionPresenter by childPresenterProviderExt { ReminderPromotionPresenter() }
    private val trackerPromotionPresenter: TrackersPromoCardPresenter by childPresenterProviderExt { TrackersPromoCardPresenter() }
    private val recentTrackerPresenter: RecentTrackerCardPresenter by childPresenterProviderExt { RecentTrackerCardPresenter() }
    private val createMedicationPromotionPresenter: CreateMedicationPromotionCardPresenter by childPresenterProviderExt { CreateMedicationPromotionCardPresenter() }
    private val medicationScanStatusPresenter: MedicationScanStatusCardPresenter by childPresenterProviderExt { MedicationScanStatusCardPresenter() }
    private val streaksAdherenceActive: ActiveAdherenceStreakPresenter by childPresenterProviderExt { ActiveAdherenceStreakPresenter() }
    private val streaksAdherenceNewBest: NewBestAdherenceStreakPresenter by childPresenterProviderExt { NewBestAdherenceStreakPresenter() }
    private val streaksAdherenceRecover: RecoverAdherenceStreakPresenter by childPresenterProviderExt { RecoverAdherenceStreakPresenter() }
    private val referralProgramPresenter: ReferralProgramPresenter by childPresenterProviderExt { ReferralProgramPresenter() }
    private val adherenceProgressPresenter: AdherenceProgressCardPresenter by childPresenterProviderExt { AdherenceProgressCardPresenter("Dashboard") }
    private val firstUseModulePromoterPresenter: ModulePromoterPresenter by childPresenterProviderExt { FirstUseModulePromoterPresenter() }
    private val staleUseModulePromoterPresenter: ModulePromoterPresenter by childPresenterProviderExt { StaleUseModulePromoterPresenter() }
    private val conditionsPresenter: ConditionsCardPresenter by childPresenterProviderExt { ConditionsCardPresenter() }
    private val pharmacyOrderStatusPresenter: PharmacyOrderStatusPresenter by childPresenterProviderExt { PharmacyOrderStatusPresenter() }

    private val paymentTestingPresenter: FlowTestingPresenter by childPresenterProviderExt { FlowTestingPresenter() }
    private val transitionTestingPresenter: TransitionTestingPresenter by childPresenterProviderExt { TransitionTestingPresenter() }

    /**
     * There is one CardGroupPresenter per TimeBucketType, each wrapping an adherence card
     * presenter and a tracker reminder card presenter for that bucket; Earlier and Ready are
     * registered under NOW, Upcoming under UPCOMING.
     */
    private val earlierTimeBucketGroupPresenter: CardGroupPresenter by childPresenterProviderExt { CardGroupPresenter("TIME_BUCKETS_EARLIER", childPresenterProviderExt { AdherenceCardPresenter(TimeBucketType.Earlier) }, childPresenterProviderExt { TrackerReminderCardPresenter(TimeBucketType.Earlier) }) }
    private val readyTimeBucketGroupPresenter: CardGroupPresenter by childPresenterProviderExt { CardGroupPresenter("TIME_BUCKETS_READY", childPresenterProviderExt { AdherenceCardPresenter(TimeBucketType.Ready) }, childPresenterProviderExt { TrackerReminderCardPresenter(TimeBucketType.Ready) }) }
    private val upcomingTimeBucketGroupPresenter: CardGroupPresenter by childPresenterProviderExt { CardGroupPresenter("TIME_BUCKETS_UPCOMING", childPresenterProviderExt { AdherenceCardPresenter(TimeBucketType.Upcoming) }, childPresenterProviderExt { TrackerReminderCardPresenter(TimeBucketType.Upcoming) }) }

    /** Action tracker receives the items that become visible in the RecyclerView */
    private val recyclerViewActionTracker = DashboardActionTracker(presenterRepository).also { closeableObjects["recycler_view_tracker"] = it }
    /**
     * Assigned anew in onBindViewLifecycleOwner, so reading it before the first bind throws
     * UninitializedPropertyAccessException. As a rendezvous channel, each send waits until the
     * receive loop takes the state, so states are applied one at a time.
     */
    lateinit var viewStateChannel: Channel<ViewState>
    /**
     * Conflated, so a subscriber that falls behind receives only the newest list; each list
     * describes all displayed cards, so only the newest one matters.
     */
    lateinit var latestRecyclerItemChannel: ConflatedBroadcastChannel<List<RecyclerItem>>

    /**
     * Scope allowing [ViewState]s of child presenters to be sent to [viewStateChannel]
     * on the Main UI thread.
     */
    private var sendViewStateScope = CoroutineScope(Dispatchers.Main.immediate)

    /**
     * Scope in which incoming [ViewState]s are received from [viewStateChannel] and
     * handled as they arrive.
     */
    private var receiveViewStateScope = CoroutineScope(defaultScope.coroutineContext)

    /**
     * Appends a SectionConfig whose title and subtitle depend on the section id and on
     * person.isSelfCareBeloved; an unknown id throws IllegalStateException. A caller may remove
     * the appended header again when the section turns out to have no cards.
     */
    internal fun addSection(sectionId: String, configs: ArrayList<Any>, isAdherenceActive: Boolean, isTrackerActive: Boolean, person: Person) {
        val (title, subtitle) = when (sectionId) {
            "NOW" -> {
                // When isSelfCareBeloved is true the title embeds person.contact.bestFitName;
                // otherwise the title takes no argument.
                val title = when (person.isSelfCareBeloved) {
                    true -> getString(R.string.dashboard_section_now_title, person.contact.bestFitName)
                    else -> getString(R.string.dashboard_section_now_title_non_selfcare)
                }

                // For the other case it is the subtitle that embeds the name.
                val subtitle = when (person.isSelfCareBeloved) {
                    true -> getString(R.string.dashboard_section_now_subtitle_no_trackers_or_meds)
                    else -> getString(R.string.dashboard_section_now_subtitle_no_trackers_or_meds_non_self_care, person.contact.bestFitName)
                }

                // The person-specific subtitle is used only when both flags are false; for example
                // isTrackerActive=false and isAdherenceActive=true gives the shared
                // some_trackers_or_meds subtitle, whatever isSelfCareBeloved is.
                title to if (!isTrackerActive && !isAdherenceActive) subtitle else getString(R.string.dashboard_section_now_subtitle_some_trackers_or_meds)
            }
            "UPCOMING" -> {
                getString(R.string.dashboard_section_upcoming_title) to getString(R.string.dashboard_section_upcoming_subtitle)
            }
            "RECOMMENDED" -> {
                // RECOMMENDED also switches on isSelfCareBeloved, naming the person only in the
                // non-self-care title.
                when (person.isSelfCareBeloved) {
                    true -> {
                        getString(R.string.dashboard_section_recommended_title) to
                                getString(R.string.dashboard_section_recommended_subtitle)
                    }
                    else -> {
                        getString(R.string.dashboard_section_recommended_title_non_selfcare, person.contact.bestFitName) to
                                getString(R.string.dashboard_section_recommended_subtitle_non_selfcare)
                    }
                }
            }
            "DEBUG" -> "Debug" to "Only for testing purposes, will not be displayed in production."
            else -> throw IllegalStateException("Unknown sectionId, unable to add section.".toString())
        }

        // The header goes at the current end of configs, so it comes before the cards the caller
        // appends next.
        configs.add(SectionConfig(sectionId, title, subtitle))
    }

    /**
     * Subscribes to changes emitting from [emitted]
     */
    private fun bindChildPresenters(viewLifecycleOwner: LifecycleOwner, emitted: List<BasePresenter>) {
        // Each state is delivered in its own launch on Main.immediate, so the bind callback
        // returns without waiting for the rendezvous send. Once onViewDetached cancels this scope,
        // launched bodies no longer run and further states are dropped.
        emitted.forEach { presenter ->
            presenter.bind(viewLifecycleOwner) { state ->
                sendViewStateScope.launch {
                    // This suspends the launched coroutine on the main thread until the receive
                    // loop takes the state.
                    viewStateChannel.send(state)
                }
            }
        }
    }

    /**
     * Pushes actions on [CardViewItem]s to child presenters
     */
    private fun delegateCardConfigActions(presenter: BasePresenter, viewEvent: CardViewItemEvent) {
        // Card emitters also receive the card's index among all stored cards sorted by the
        // repository comparator. That index counts hidden cards, does not count section headers,
        // and is -1 when no stored card has the same diffId. Every presenter then gets the raw
        // event through onViewEvent.
        if (presenter is CardConfigEmitter) {
            presenter.onCardConfigAction(presenterRepository.indexOfCard(viewEvent.cardConfig), viewEvent)
        }
        presenter.onViewEvent(viewEvent)
    }

    /**
     * Performs work on [receiveViewStateScope] until the scope is cancelled or
     * [viewStateChannel] is closed.
     */
    private fun observeChildPresenterViewStates() {
        // The loop ends when onViewDetached cancels receiveViewStateScope; each bind starts a new
        // loop on the new scope and channel.
        receiveViewStateScope.launch {
            /**
             * Consume [viewStateChannel] and update [presenterRepository], producing new
             * recycler items when the repository changed
             */
            for (viewState in viewStateChannel) {
                // updateRepository returns false for SimpleModuleViewState, which it pushes
                // straight to the view, so no rebuild happens for that state.
                if (updateRepository(viewState)) {
                    // The returned list is unused here; the view is updated from the copy sent to
                    // latestRecyclerItemChannel.
                    produceUpdatedRecyclerItems()
                }
            }
        }
    }

    /**
     * Pushes every [RecyclerItem] list received on [latestRecyclerItemChannel] to the view
     */
    private fun observeTransformedRecyclerItems() {
        // Opens a subscription on the channel created for this bind; because the channel is
        // conflated, each turn of the loop gets the latest list available.
        mainScope.launch {
            for (items in latestRecyclerItemChannel.openSubscription()) {
                pushNewCards(items)
            }
        }
    }

    internal fun pushNewCards(newItemList: List<RecyclerItem>) {
        // The view always receives a complete list rather than a change set.
        pushState(RecyclerViewState.ListLoaded(newItemList))
    }

    /**
     * Runs on Dispatchers.Default. It flattens the stored cards in the order their owners first
     * stored cards, because the owner map keeps insertion order and replacing an owner's list
     * keeps its place. It keeps only cards with isDisplayed set, converts them, sends the list to
     * latestRecyclerItemChannel and returns it. It adds no sorting and no section headers.
     */
    suspend fun produceUpdatedRecyclerItems(): List<RecyclerItem> = withContext(Dispatchers.Default) {
        val cards = presenterRepository.allCards()
        cards.mapNotNullTo(mutableListOf<RecyclerItem>()) { config ->
            if (config.isDisplayed) transformConfigToRecyclerItem(config) else null
        }.apply {
            // A send to a conflated broadcast channel does not suspend; it replaces any list not
            // yet received.
            latestRecyclerItemChannel.send(this)
        }
    }

    /**
     * Wraps a [CardConfig] in the [RecyclerItem] matching its owner id
     */
    private fun transformCardToRecyclerItem(config: CardConfig): CardRecyclerViewItem = when (config.ownerId) {
        "TRACKER_REMINDERS_EARLIER" -> TrackerReminderCardViewItem(config)
        "TRACKER_REMINDERS_READY" -> TrackerReminderCardViewItem(config)
        "TRACKER_REMINDERS_UPCOMING" -> TrackerReminderCardViewItem(config)
        "ADHERENCE_PROGRESS" -> AdherenceProgressCardViewItem(config)
        "CONDITIONS" -> ConditionsCardViewItem(config)
        "REMINDER_PROMOTION_CARD" -> ReminderPromotionCardViewItem(config)
        "MEDICATION_ADHERENCE_EARLIER" -> AdherenceCardViewItem(config)
        "MEDICATION_ADHERENCE_READY" -> AdherenceCardViewItem(config)
        "MEDICATION_ADHERENCE_UPCOMING" -> AdherenceCardViewItem(config)
        "MEDICATION_SCAN_STATUS_CARD" -> MedicationScanStatusCardViewItem(config)
        "RECENT_TRACKERS" -> RecentTrackerCardViewItem(config)
        "STREAKS_ADHERENCE_ACTIVE" -> ActiveAdherenceStreakViewItem(config)
        "STREAKS_ADHERENCE_NEW_BEST" -> NewBestAdherenceStreakViewItem(config)
        "FLOW_TESTING_CARD" -> FlowTestingCardViewItem(config)
        else -> CardRecyclerViewItem(config)
    }

    /**
     * [CardViewItem] transformation decentralized by forwarding to appropriate
     * transformation method.
     */
    internal fun transformConfigToRecyclerItem(oldConfig: Any): RecyclerItem = when (oldConfig) {
        is CardConfig -> transformCardToRecyclerItem(oldConfig)
        is SectionConfig -> transformSectionToRecyclerItem(oldConfig)
        else -> throw IllegalStateException("Unknown config, can't convert to recycler item.".toString())
    }

    /**
     * Section configs become header rows.
     */
    private fun transformSectionToRecyclerItem(config: SectionConfig): RecyclerItem = HeaderRecyclerViewItem(config)

    /**
     * Order matters here. The repository is filled and both channels exist before the consumer
     * loops start, and the loops are running before any child is bound, so no child state reaches
     * an unset channel. On a rebind this replaces the scopes and channels, and anything still
     * queued in the old ones is dropped.
     */
    override fun onBindViewLifecycleOwner(viewLifecycleOwner: LifecycleOwner, person: Person) {
        val children = populatePresenterRepository()
        /**
         * Recreate the scopes
         */
        sendViewStateScope = CoroutineScope(Dispatchers.Main.immediate)
        /**
         * Incoming [ViewState] will be processed on a background thread.
         */
        receiveViewStateScope = CoroutineScope(Dispatchers.Default)
        // RENDEZVOUS has no buffer, so senders on the main thread wait for the background loop.
        viewStateChannel = Channel(Channel.RENDEZVOUS)
        latestRecyclerItemChannel = ConflatedBroadcastChannel()
        /**
         * Observe child presenters in [bindChildPresenters] below
         */
        observeChildPresenterViewStates()
        /**
         * Push transformed [CardConfig]s to the view
         */
        observeTransformedRecyclerItems()
        /**
         * Bind all child presenters to the view lifecycle
         */
        bindChildPresenters(viewLifecycleOwner, children)
    }

    /**
     * Cancelling both scopes stops the receive loop and any pending sends. The channels are not
     * closed; the next bind replaces them.
     */
    override fun onViewDetached(owner: LifecycleOwner) {
        super.onViewDetached(owner)
        /**
         * Cancel the coroutines bound to the view lifecycle
         */
        sendViewStateScope.cancel()
        receiveViewStateScope.cancel()
    }

    /**
     * Registers every child presenter in [presenterRepository] under its dashboard
     * section and returns all registered presenters.
     */
    private fun populatePresenterRepository(): List<BasePresenter> {
        // Clearing first lets a rebind register every owner again instead of skipping owners that
        // are already present. Owner and section indexes keep counting up from their previous
        // values, which leaves their relative order unchanged.
        presenterRepository.clearAll()
        // Registration order fixes the display order: sections sort in the order they were first
        // registered (NOW, UPCOMING, RECOMMENDED), and within a section cards sort by their
        // owner's position in these lists. The cast throws ClassCastException for any entry that
        // is not a BaseCareDroidPresenter.
        arrayListOf<Any?>(
            pharmacyOrderStatusPresenter,
            createMedicationPromotionPresenter,
            streaksAdherenceRecover,
            streaksAdherenceActive,
            streaksAdherenceNewBest,
            earlierTimeBucketGroupPresenter,
            readyTimeBucketGroupPresenter,
            staleUseModulePromoterPresenter
        ).forEach { presenter ->
            presenter as BaseCareDroidPresenter
            processInSection("NOW") {
                it.add(presenter)
            }
        }

        arrayListOf<Any?>(
            upcomingTimeBucketGroupPresenter
        ).forEach { presenter ->
            presenter as BaseCareDroidPresenter
            processInSection("UPCOMING") {
                it.add(presenter)
            }
        }

        arrayListOf<Any?>(
            adherenceProgressPresenter,
            reminderPromotionPresenter,
            medicationScanStatusPresenter,
            recentTrackerPresenter,
            trackerPromotionPresenter,
            recommendedTrackerPresenter1,
            recommendedTrackerPresenter2,
            recommendedTrackerPresenter3,
            firstUseModulePromoterPresenter,
            conditionsPresenter,
            referralProgramPresenter
        ).forEach { presenter ->
            presenter as BaseCareDroidPresenter
            processInSection("RECOMMENDED") {
                it.add(presenter)
            }
        }
        // Returned in registration order; only presenters registered here are bound afterwards.
        return presenterRepository.allPresenters()
    }

    /**
     * Synchronized on the presenter so repository mutations from concurrent callers do not
     * interleave. The return value tells the caller whether the card list changed and needs
     * rebuilding.
     */
    @Synchronized
    internal fun updateRepository(viewState: ViewState): Boolean {
        when (viewState) {
            is CardViewItemState.DisplayCard -> {
                // Replaces all cards of the resolved owner with this one card.
                presenterRepository.replaceCardConfig(viewState.cardConfig)
                return true
            }
            is CardViewItemState.DismissCard -> {
                // The state's id is used directly as the owner id. Nothing is removed if that
                // owner has no cards, yet true still triggers a rebuild.
                presenterRepository.removeAllCardConfigsByOwnerIdIfExists(viewState.id)
                return true
            }
            is CardViewItemState.DisplayCards -> {
                // Replaces the owner's cards with the whole list; an empty list makes the
                // repository throw NoSuchElementException.
                presenterRepository.replaceCardConfigsByOwner(viewState.cardConfigs)
                return true
            }
            is CardViewItemState.DismissCards -> {
                // Removes cards that share each given config's auxiliaryId, within that config's
                // resolved owner.
                presenterRepository.removeAllCardConfigsByAuxiliaryId(viewState.cardConfigs)
                return true
            }
            is SimpleModuleViewState -> {
                pushState(viewState)
                return false
            }
            else -> throw IllegalStateException("Unable to handle state emitted by presenter".toString())
        }
    }

    override fun onViewEvent(event: ViewEvent) {
        // Any other event type throws IllegalStateException.
        when (event) {
            is CardViewItemEvent -> {
                // The owning presenter is looked up from the card config, using the group id
                // first; an unregistered owner throws NoSuchElementException.
                delegateCardConfigActions(presenterRepository.presenterForCardConfig(event.cardConfig), event)
            }
            is AmaliaCommonEvent.NewVisibleItemsDetected -> {
                // Visible items are queued on the tracker, which reads the same
                // presenterRepository.
                recyclerViewActionTracker.enqueue(event.visibleItems)
            }
            else -> throw IllegalStateException("Received $event - unable to determine which presenter to delegate it to".toString())
        }
    }

    /**
     * The block fills a fresh list, and each presenter in it is then registered under sectionId in
     * list order.
     */
    private inline fun processInSection(sectionId: String, block: (configs: MutableList<BaseCareDroidPresenter>) -> Unit) {
        val presenters = mutableListOf<BaseCareDroidPresenter>().apply {
            block.invoke(this)
        }
        presenters.forEach { trackPresenterEmission(it, sectionId) }
    }

    /**
     * Adds [presenter] to [presenterRepository] under [sectionId] unless a card emitter
     * with its [CardConfigEmitter.getCardOwnerId] is already registered.
     */
    private fun trackPresenterEmission(presenter: BaseCareDroidPresenter, sectionId: String) {
        // Registration needs the card owner id, so any presenter that is not a CardConfigEmitter
        // throws.
        if (presenter !is CardConfigEmitter) throw IllegalStateException("Presenter must implement CardConfigEmitter to track cards that are emitted".toString())
        // A later presenter with an owner id that is already registered is skipped silently; the
        // first one keeps its section and its place in the order.
        if (!presenterRepository.containsCardEmitter(presenter.cardOwnerId)) {
            presenterRepository.addCardEmitter(presenter.cardOwnerId, sectionId, presenter)
        }
    }
}
