/*
 * Shows or hides one recommended-tracker dashboard card for the current person, picking the
 * recommendation by its position among that person's stored recommendations. Content changes,
 * person changes and completed syncs of recommendations or samples all call loadData. loadData
 * queries the database on the IO dispatcher, decides whether the card is shown, and pushes a
 * DisplayCard or DismissCard state. buildCard, the tracker and widgetName getters and the
 * analytics hooks read mRecommendedTracker, so they need loadData to have assigned it first.
 * Button clicks either ask the module callback to start adding a tracking entry, or dismiss the
 * card and record that dismissal in CardsPreferences.
 */
package com.evvinex.caredroid.careapp.ui.cards.trackers.recommended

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
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigAnalyticsProvider
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigEmitter
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigIds
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardType
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.cardConfig
import com.evvinex.caredroid.careapp.ui.cards.preferences.CardsPreferences
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry
import com.evvinex.caredroid.ktx.IO_POOL_DISPATCHER
import com.squareup.otto.Subscribe
import com.talmetec.amalia.core.ViewEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import unnamed.RecommendedTrackerButtons

/**
 * cardNumber is the zero-based position of the recommendation this card shows within the person's
 * query results, and it is also used to build cardOwnerId.
 */
class RecommendedTrackersCardPresenter(val cardNumber: Int) : BasePersonCareDroidPresenter(true),
                                                              CardConfigEmitter {

    /***********************************************************************************************
     *
     * VARIABLES
     *
     */
    override val cardOwnerId: String = CardConfigIds.recommendedTrackerCardNumbered(cardNumber)

    /**
     * Assigned in loadData before any state is pushed; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mRecommendedTracker: RecommendedTracker

    /**
     * Looks the tracker up by the recommendation's type, with a null type becoming the empty
     * string; the !! throws if nothing is registered, which loadData checks before it builds the
     * card.
     */
    val tracker: Tracker
        get() = TrackingRegistry.getInstance().getTracker(mRecommendedTracker.type.orEmpty())!!

    val widgetName: String
        get() {
            val basedOn = mRecommendedTracker.reason.basedOn
            // For example, basedOn "tracker" yields "Recommended tracker (tracking)" and
            // "medication" yields "Recommended tracker (medication)".
            return String.format("Recommended tracker (%s)", if ("tracker" == basedOn) "tracking" else basedOn)
        }


    /***********************************************************************************************
     *
     * FUNCTIONS
     *
     */
    fun buildCard(): CardConfig = cardConfig {
        setOwnerId(cardOwnerId)
        // Popular recommendations get a grey card with fixed body text. Other recommendations get
        // a green card whose body names what they are based on, and that card has no body when
        // basedOnValue() returns null.
        if (mRecommendedTracker.reason.isPopular) {
            setType(CardType.Grey)
            setSubheading(getString(R.string.card_recommended_tracker_subheading_popular))
            setHeadline(getString(tracker.nameResId))
            setBody(getString(R.string.card_recommended_tracker_body_popular))
        } else {
            setType(CardType.Green)
            setSubheading(getString(R.string.card_recommended_tracker_subheading_recommended))
            setHeadline(getString(tracker.nameResId))
            val basedOnValue = mRecommendedTracker.reason.basedOnValue()
            if (basedOnValue != null) {
                setBody(applicationContext.getString(R.string.card_recommended_tracker_body_based_on, basedOnValue))
            }
        }
        icon { setId(tracker.iconResId) }
        // Primary button: start tracking
        button(RecommendedTrackerButtons(1, this@RecommendedTrackersCardPresenter))
        // Secondary button: dismiss the card
        button(RecommendedTrackerButtons(0, this@RecommendedTrackersCardPresenter))
    }

    /**
     * Adds the recommendation's tracker type to the widget analytics properties built for this
     * card.
     */
    override fun appendToWidgetAnalytics(widgetProperties: Analytics.Properties.WidgetProperties,
                                         cardConfig: CardConfig) {
        widgetProperties.trackerType(mRecommendedTracker.type)
    }

    private fun loadData() {
        // Runs the database queries on the IO pool rather than on the calling thread; each call
        // starts its own coroutine.
        CoroutineScope(IO_POOL_DISPATCHER).launch {
            val recommendedTrackers = Content.get().getBaseDao(RecommendedTracker::class.java).queryBuilder().let {
                it.where().eq("person_local_id", currentPerson.localId)
                it.query()
            }

            // getOrNull gives null when cardNumber is past the end; with two recommendations, card
            // 2 is dismissed.
            val recommendedTracker: RecommendedTracker? = recommendedTrackers.getOrNull(cardNumber)

            if (recommendedTracker != null) {
                // Assigned before the tracker lookup because the tracker getter used in the sample
                // query reads this field.
                mRecommendedTracker = recommendedTracker
                val trackerExists = TrackingRegistry.getInstance().getTracker(recommendedTracker.type.orEmpty()) != null
                if (trackerExists) {
                    val reason = recommendedTracker.reason
                    // Any existing sample of this tracker type for the person counts as already
                    // using it.
                    val sample: Sample? = Content.get().getBaseDao(Sample::class.java).queryBuilder().where()
                        .eq("person_local_id", currentPerson.localId)
                        .and()
                        .eq("type", tracker.type)
                        .queryForFirst()
                    // The card is shown only when the person has no sample of this type and has
                    // not dismissed this recommendation before.
                    if (trackerExists && sample == null && !CardsPreferences.recommendedTrackerCardDismissed(currentPerson.localId,
                                                                                                             recommendedTracker)) {
                        // Only these four basedOn values display the card; any other reason
                        // dismisses it.
                        when (reason.basedOn) {
                            "tracker", "medication", "condition", "popular" -> pushState(CardViewItemState.DisplayCard(buildCard()))
                            else -> pushState(CardViewItemState.DismissCard(cardOwnerId))
                        }
                    } else {
                        pushState(CardViewItemState.DismissCard(cardOwnerId))
                    }
                } else {
                    pushState(CardViewItemState.DismissCard(cardOwnerId))
                }
            } else {
                pushState(CardViewItemState.DismissCard(cardOwnerId))
            }
        }
    }

    //<editor-fold desc="BasePresenter">
    override fun groupId(): String = super.groupId()

    override fun observableModels() = listOf(RecommendedTracker::class.java,
                                             Sample::class.java)

    /**
     * Reloads on changes to either observed model class; changes to any other class are ignored.
     */
    override fun onContentChanged(dataClass: Class<out BaseCachedModel>) {
        if (dataClass == RecommendedTracker::class.java || dataClass == Sample::class.java) {
            loadData()
        }
    }

    override fun onPersonChanged(person: Person) {
        loadData()
    }

    override fun onPersonInitialized(person: Person) {
        loadData()
    }

    override fun onCardConfigAction(buttonNumber: Int, event: CardViewItemEvent) {
        super.onCardConfigAction(buttonNumber, event)
    }

    override fun onCardConfigDidAppear(position: Int, cardConfig: CardConfig) {
        super.onCardConfigDidAppear(position, cardConfig)
    }

    /**
     * Reads widgetName, so it also needs mRecommendedTracker to be assigned.
     */
    override val analyticsProvider: CardConfigAnalyticsProvider
        get() = CardConfigAnalyticsProvider("Tracking",
                                            "First use",
                                            widgetName,
                                            "Dashboard")

    @Subscribe
    fun onSyncChanged(event: RecommendedTrackersSyncEvent) {
        // Intermediate progress values are ignored; the reload happens once the sync reports 100.
        if (event.progress == 100) {
            loadData()
        }
    }

    override fun onViewEvent(event: ViewEvent) {
        if (event is CardViewItemEvent.PrimaryButtonClicked) {
            // Asks the module callback for an add action on the tracking module for this tracker
            // type, tagged with the Dashboard source and the current person.
            event.moduleData.moduleCallback.onModuleActionAsked(ModuleUri.performActionAdd()
                .withSource("Dashboard")
                .forPerson(currentPerson.localId)
                .on("tracking")
                .withId(tracker.type)
                .build())
        } else if (event is CardViewItemEvent.SecondaryButtonClicked) {
            // Hides the card at once, then stores the dismissal so that later loadData runs
            // dismiss it again through recommendedTrackerCardDismissed.
            pushState(CardViewItemState.DismissCard(event.cardConfig.ownerId))
            CardsPreferences.updateRecommendedTrackerCardDismissed(currentPerson.localId, mRecommendedTracker)
        }
    }

    @Subscribe
    fun onSyncChanged(event: SampleSyncEvent) {
        // Same completion check for sample syncs; a synced sample of this type makes the next load
        // dismiss the card.
        if (event.mProgress == 100) {
            loadData()
        }
    }

    //</editor-fold>
}
