/*
 * Decides whether the dashboard should show a grey card promoting trackers, and pushes the
 * resulting card state. Every trigger (person initialized or changed, a cached RecommendedTracker
 * or Sample change, a completed sync of either, or a recommended-tracker card dismissal) goes
 * through loadData. loadData launches on mainScope and pushes the state that loadCardState
 * computes on Dispatchers.Default. Tapping the card's primary button asks the module callback to
 * open the tracking action view for the current person.
 */
package com.evvinex.caredroid.careapp.ui.cards.trackers.promo

import com.talmetec.amalia.ext.mainScope
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.BasePersonCareDroidPresenter
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemEvent
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemState
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.events.sync.RecommendedTrackersSyncEvent
import com.evvinex.caredroid.careapp.events.sync.SampleSyncEvent
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.RecommendedTracker
import com.evvinex.caredroid.careapp.model.Sample
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigAnalyticsProvider
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigEmitter
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonType
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardType
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.cardConfig
import com.evvinex.caredroid.careapp.ui.cards.preferences.CardsPreferences
import com.evvinex.caredroid.careapp.ui.cards.trackers.recommended.RecommendedTrackerCardDismissEvent
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.squareup.otto.Subscribe
import com.talmetec.amalia.core.ViewEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TrackersPromoCardPresenter : BasePersonCareDroidPresenter(true), CardConfigEmitter {

    /**
     * loadCardState repeats this literal in its dismiss state, so the two must stay equal for the
     * dismissal to reach this card.
     */
    override val cardOwnerId: String = "TRACKER_PROMOTION_CARD"

    override val analyticsProvider = CardConfigAnalyticsProvider(
        "Tracking",
        "First use",
        "Explore trackers",
        "Dashboard")

    override fun onPersonInitialized(person: Person) {
        loadData()
    }

    override fun onPersonChanged(person: Person) {
        loadData()
    }

    override fun observableModels(): List<Class<out BaseCachedModel>> =
        listOf(RecommendedTracker::class.java, Sample::class.java)

    /**
     * Only the two observed model types trigger a reload; changes to any other class are ignored.
     */
    override fun onContentChanged(dataClass: Class<out BaseCachedModel>) {
        if (dataClass == RecommendedTracker::class.java ||
            dataClass == Sample::class.java)
            loadData()
    }

    override fun onViewEvent(event: ViewEvent) {
        when (event) {
            is CardViewItemEvent.PrimaryButtonClicked -> {
                event.moduleData.moduleCallback.apply {
                    onModuleActionAsked(
                        ModuleUri.performActionView()
                            .withSource("Dashboard")
                            .forPerson(currentPerson.localId)
                            .on("tracking")
                            .build())
                }
            }
        }
    }

    @Subscribe
    fun onRecommendedTrackersSynced(event: RecommendedTrackersSyncEvent) {
        // Intermediate progress reports are ignored, so the card is rebuilt once per sync rather
        // than at every step.
        if (event.progress == 100)
            loadData()
    }

    @Subscribe
    fun onRecommendedTrackerCardDismissed(event: RecommendedTrackerCardDismissEvent) {
        loadData()
    }

    @Subscribe
    fun onSamplesSynced(event: SampleSyncEvent) {
        if (event.mProgress == 100)
            loadData()
    }

    private fun loadData() {
        // The suspend call returns to the main scope, so pushState runs there after the background
        // queries finish.
        this.mainScope.launch {
            pushState(loadCardState(currentPerson))
        }
    }

    suspend fun loadCardState(person: Person): CardViewItemState = withContext(Dispatchers.Default) {
        // queryForFirst returns null when no row matches, so a non-null result means the person
        // has at least one sample.
        val hasSamples = Content.get()
            .getBaseDao(Sample::class.java)
            .queryBuilder()
            .where()
            .eq("person_local_id", person.localId)
            .queryForFirst() != null

        val trackers = Content.get()
            .getBaseDao(RecommendedTracker::class.java)
            .queryBuilder()
            .apply { where().eq("person_local_id", person.localId) }
            .query()
            .take(3)

        val allDismissed = trackers.all { tracker ->
            CardsPreferences.recommendedTrackerCardDismissed(person.localId, tracker)
        }

        // Promote trackers only while the person has no samples and every top recommendation was dismissed
        when {
            !hasSamples && allDismissed -> CardViewItemState.DisplayCard(buildCard())
            else -> CardViewItemState.DismissCard("TRACKER_PROMOTION_CARD")
        }
    }

    fun buildCard(): CardConfig = cardConfig {
        // The label makes the value come from the presenter rather than from the builder's
        // receiver scope.
        ownerId = this@TrackersPromoCardPresenter.cardOwnerId
        type = CardType.Grey
        subheading = getString(R.string.card_tracker_promo_subheading)
        headline = getString(R.string.card_tracker_promo_headline)
        body = currentPerson.personalizeString(
            R.string.card_tracker_promo_body_self_care,
            R.string.card_tracker_promo_body_someone_else)
        icon {
            id = R.drawable.ic_navbar_trackers_active
            tintId = R.color.colorPrimary
        }
        // The button sets no action of its own; its click arrives as PrimaryButtonClicked in
        // onViewEvent.
        button {
            type = CardButtonType.Primary
            text = getString(R.string.card_tracker_promo_cta)
        }
    }

}
