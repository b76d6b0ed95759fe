package com.evvinex.caredroid.careapp.ui.cards.modulepromoter

import com.talmetec.amalia.ext.defaultScope
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.getCardConfigEmitter
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.pushDismissCardState
import com.evvinex.caredroid.careapp.amalia.BasePersonCareDroidPresenter
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemEvent
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemState
import com.evvinex.caredroid.careapp.content.session.DynamicSession
import com.evvinex.caredroid.careapp.content.session.ModulePromoterDynamicSession
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.PersonFieldChanges
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigAnalyticsProvider
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigEmitter
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.talmetec.amalia.core.ViewEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ConflatedBroadcastChannel
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.joda.time.DateTime
import org.joda.time.Duration

/**
 * First Use Promotion - rotates the promoted module card once every 24 hours.
 */
abstract class ModulePromoterPresenter : BasePersonCareDroidPresenter(), CardConfigEmitter {

    final override var analyticsProvider: CardConfigAnalyticsProvider? = null

    /**
     * This is the fixed owner id for cards pushed by every promoter subclass.
     */
    override val cardOwnerId: String = "FIRST_USE_PROMOTION"

    /**
     * Conflated, so only the most recent person is kept when several are sent before the collector
     * reads them.
     */
    val bufferedLoadRequest = ConflatedBroadcastChannel<Person>()

    abstract val modulePrefsName: String

    /**
     * Assigned only inside the debounced collector, so reading it before the first load completes
     * throws UninitializedPropertyAccessException.
     */
    @Volatile
    private lateinit var sharedPrefs: ModulePromoterPrefs

    // All promoters for current person, in priority order.
    @Volatile
    private var prioritizedPromotionMap = LinkedHashMap<String, ModulePromoter>()

    /**
     * Starting the collector here means load requests sent before it subscribes may be held by the
     * conflated channel, and only the latest one is kept.
     */
    init {
        processLoadRequests()
    }

    /**
     * Find the eligible promoter and push its card, or dismiss the card if there is none.
     */
    suspend fun loadPermittedCards() {
        val promoterToShow: ModulePromoter? = findEligiblePromoter(prioritizedPromotionMap)
        val config: CardConfig? = promoterToShow?.card
        // A null config, from no eligible promoter or an empty map, dismisses the card instead of
        // leaving a stale one shown.
        if (config != null) {
            getCardConfigEmitter().pushState(CardViewItemState.DisplayCard(config))
        } else {
            pushDismissCardState()
        }
    }

    // Called anytime a person is initialized and would require us to re-initialize current content.
    override fun onPersonInitialized(person: Person) {
        enqueueLoadPromotionTask(person)
    }

    // Called anytime a person is changed and would require us to re-initialize current content.
    override fun onPersonChanged(person: Person, changes: PersonFieldChanges) {
        // Only a change of person id triggers a reload; other field changes keep the current
        // promotions.
        if (changes.personIdChanged) {
            enqueueLoadPromotionTask(person)
        }
    }

    /**
     * Any cached model change reloads, because eligibility may depend on content of any type.
     */
    override fun onContentChanged(dataClass: Class<out BaseCachedModel>) {
        enqueueLoadPromotionTask(currentPerson)
    }

    override fun onViewEvent(event: ViewEvent) {
        when (event) {
            is CardViewItemEvent.PrimaryButtonClicked -> openModuleForCard(event.moduleData.moduleCallback, event.cardConfig.auxiliaryId)
            is CardViewItemEvent.SecondaryButtonClicked -> dismissCard(event.cardConfig.auxiliaryId)
        }
    }

// CardConfigEmitter

    override fun onCardConfigDidAppear(position: Int, config: CardConfig) {
        promoter(config.auxiliaryId).analyticsProvider.trackCardConfigViewed(position, config)
    }

    override fun onCardConfigAction(position: Int, event: CardViewItemEvent) {
        promoter(event.cardConfig.auxiliaryId).analyticsProvider.trackCardConfigButtonClicked(position, event)
    }

// Abstract methods specific to subclasses

    /**
     * Generates the promotion map with the possible module promoters for this person.
     *
     *  @return: ordered map of all possible ModulePromoter objects for [person] injected param.
     */
    abstract suspend fun generatePromotionMapForPerson(person: Person, prefs: ModulePromoterPrefs): LinkedHashMap<String, ModulePromoter>

    /**
     * Module Promoter for this module indicates whether or not it should be suppressed or allowed.
     *
     * @return: true if we should allow presenter to display, false to suppress.
     */
    abstract suspend fun isEligible(promoter: ModulePromoter): Boolean

    /**
     * Looks for the next eligible promoter after the one of [session], wrapping around to the start.
     *
     * @return: Next eligible promoter or null if none.
     */
    suspend fun nextEligiblePromoterOrNull(session: DynamicSession, promoterMap: LinkedHashMap<String, ModulePromoter>): ModulePromoter? {
        debugLog("nextEligiblePromoterOrNull(), previous promoter was ${session.key}, trying to find another eligible promoter.")

        // Split keys between ones on either side of current selected promoter.
        val prevKeys = mutableListOf<String>()
        val nextKeys = mutableListOf<String>()
        var afterFound = false

        // Keys up to and including the session key go into prevKeys, the rest into nextKeys. If
        // the session key is no longer in the map, every key lands in prevKeys and the search
        // starts from the first key.
        for (key in promoterMap.keys) {
            if (afterFound) {
                nextKeys.add(key)
            } else {
                prevKeys.add(key)
                if (key == session.key) {
                    afterFound = true
                }
            }
        }

        // Now cycle through keys after first, then prev keys to find eligible card or null if none.
        val allKeys = nextKeys.apply { addAll(prevKeys) }
        // isEligible is a suspend call, so firstOrNull stops at the first match and later
        // promoters are never checked; the current promoter is tried last, after wrapping around.
        val nextEligible = allKeys.firstOrNull { key -> isEligible(promoterMap.getValue(key)) }
        val nextPromoter = nextEligible?.let { promoterMap[it] }

        debugLog("Next eligible promoter: ${nextPromoter?.card?.auxiliaryId}")
        return nextPromoter
    }

    /**
     * Queues a load request for [person]; requests are debounced in [processLoadRequests].
     */
    private fun enqueueLoadPromotionTask(person: Person) {
        // Sending is done in a coroutine so callers on the main thread never block on the channel.
        this.defaultScope.launch {
            debugLog("enqueueLoadPromotionTask()")
            bufferedLoadRequest.send(person)
        }
    }

    /**
     * @return: valid promoter object for our promoter hashmap, valid promoter object
     *  being defined as returning positive result to isEligible() callback. Otherwise, null.
     */
    suspend fun findEligiblePromoter(promoterMap: LinkedHashMap<String, ModulePromoter>): ModulePromoter? = withContext(Dispatchers.Default) {
        // Quick escape if we don't have a valid promoter map
        if (promoterMap.isEmpty()) return@withContext null

        // No saved session means this is the first load for these prefs, so the highest-priority
        // eligible promoter is picked and saved.
        val dynamicSession = sharedPrefs.dynamicSession()
        return@withContext if (dynamicSession == null) {
            establishInitialPromoter(promoterMap)
        } else {
            //
            // We have already cached the promoter for this time period.
            // - If it has expired, we should cycle to the next available option if available.
            // - Otherwise keep the cached promoter while it is still eligible.
            //
            if (dynamicSession.isValidWithinTimePeriod) {
                debugLog("Existing session active for another ${dynamicSession.timeRemaining()} - cached promoter: ${dynamicSession.key}")
                // Within the period the cached promoter is never rotated; if it stops being
                // eligible, no card is shown until the period ends.
                validModulePromoterOrNull(dynamicSession, promoterMap)
            } else {
                debugLog("Saved session expired. We need a new session for time period.")
                // A new session is saved only when some promoter is eligible; with none, the
                // expired session stays stored and is checked again on the next load.
                nextEligiblePromoterOrNull(dynamicSession, promoterMap)?.apply {
                    createOrUpdateDynamicSession(card.auxiliaryId)
                }
            }
        }
    }

    /**
     * When creating dynamic session for the first time, we need to find the first eligible
     * promotion to establish and save as cached default.
     */
    suspend fun establishInitialPromoter(promoterMap: LinkedHashMap<String, ModulePromoter>): ModulePromoter? {
        debugLog("establishInitialPromoter()")

        // Find the first eligible promoter in the map - they are kept in insertion order of the
        // LinkedHashMap and thus, the first eligible one will be the highest priority
        // eligible promoter if one exists.
        val firstEligible = promoterMap.keys
                .map { key -> promoterMap.getValue(key) }
                .filter { promoter -> isEligible(promoter) }
                .firstOrNull()

        // Return null if no promoter is eligible
        return if (firstEligible == null) {
            debugLog("No eligible promoters")
            null
        } else {
            // Save a session for the first eligible promoter.
            val dynamicSession = createOrUpdateDynamicSession(firstEligible.card.auxiliaryId)
            debugLog("Created new dynamic session:\n$dynamicSession")
            firstEligible
        }
    }

    /**
     * @return: the [ModulePromoter] cached in [dynamicSession] if it is still eligible, otherwise null.
     */
    suspend fun validModulePromoterOrNull(dynamicSession: DynamicSession, promoterMap: LinkedHashMap<String, ModulePromoter>): ModulePromoter? {
        // A session key that is missing from the map hides the card for the rest of the period.
        val promoter = promoterMap[dynamicSession.key] ?: return null // If no promoter for key, time to hide card.

        return if (isEligible(promoter)) {
            debugLog("Valid promoter() - ${promoter.card.auxiliaryId} | | Dismissals: ${sharedPrefs.dismissedCount(promoter.card.auxiliaryId)}")
            promoter
        } else {
            debugLog("Not valid promoter() - ${promoter.card.auxiliaryId} | Dismissals: ${sharedPrefs.dismissedCount(promoter.card.auxiliaryId)}")
            null
        }
    }

    /**
     * Creates and saves a dynamic session for map key, lasting one rotation period starting
     * from the beginning of the current day.
     *
     * @return: Newly created dynamic session starting from the beginning of today's period (12am) of CURRENT local time.
     */
    suspend fun createOrUpdateDynamicSession(key: String): DynamicSession {
        val now = System.currentTimeMillis()
        // The session starts at local midnight, not at now, so a card first shown at 23:00 expires
        // one hour later, at the next midnight.
        val startOfDay = DateTime(now).withTimeAtStartOfDay().millis
        // With ROTATION_PROMOTION_DAYS = 1 the period is 86,400,000 ms.
        val numberDays = Duration.standardDays(ROTATION_PROMOTION_DAYS)
        val dynamicSession = ModulePromoterDynamicSession(startOfDay, numberDays.millis, key)

        sharedPrefs.saveDynamicSession(dynamicSession)

        return dynamicSession
    }

    /**
     * Saves the dismissal for the card and pushes the dismiss state.
     */
    private fun dismissCard(cardId: String) {
        debugLog("Dismissed: $cardId")

        sharedPrefs.markDismissed(cardId)
        // getValue throws if cardId is not in the current map, which can happen if the map was
        // rebuilt after the card was shown.
        pushDismissCardState(prioritizedPromotionMap.getValue(cardId).card)
    }

    private fun openModuleForCard(callback: ModuleCallback, cardId: String) {
        promoter(cardId).apply { callback.onModuleActionAsked(moduleUri) }
    }

    /**
     * Throws NoSuchElementException for an id absent from the current map; click and analytics
     * callbacks depend on the map still holding the shown card.
     */
    private fun promoter(cardId: String): ModulePromoter = prioritizedPromotionMap.getValue(cardId)

    private fun processLoadRequests() {
        this.defaultScope.launch {
            // The channel is conflated and debounced by 200 ms, so a burst of person and content
            // changes collapses into one rebuild and one card push using the latest request.
            bufferedLoadRequest
                    .asFlow()
                    .debounce(REQUEST_DEBOUNCE_IN_MILLIS)
                    .collect { _: Person ->
                        debugLog("loadPromotions() after debounce")

                        // Prefs and the map are rebuilt from currentPerson, not from the emitted
                        // value, so the last person set on the presenter wins even if an older
                        // person was queued.
                        sharedPrefs = ModulePromoterPrefs(currentPerson, modulePrefsName)
                        prioritizedPromotionMap = generatePromotionMapForPerson(currentPerson, sharedPrefs)
                        loadPermittedCards()
                    }
        }
    }

    private companion object {
        private const val ROTATION_PROMOTION_DAYS = 1L // once every 24 hours.

        private const val REQUEST_DEBOUNCE_IN_MILLIS = 200L
    }
}
