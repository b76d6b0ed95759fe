/*
 * Drives the dashboard card that shows a person's active medication adherence streak. Every output
 * goes through loadData, which runs on person initialization, on a person-id change, and when a
 * streak sync or adherence sync for the current person finishes. loadData queries the streak off
 * the main thread, then either pushes a display state built by buildCard or pushes a dismiss
 * state. A click on the card either opens the adherence module or records today's date for the
 * person and dismisses the card. The visibility check and that recorded date both use the one
 * instant held in today.
 */
package com.evvinex.caredroid.careapp.ui.cards.streaks

import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.pushDismissCardState
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.pushDisplayCardState

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.BasePersonCareDroidPresenter
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemEvent
import com.evvinex.caredroid.careapp.events.sync.AdherenceSyncEvent
import com.evvinex.caredroid.careapp.events.sync.StreaksSyncEvent
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.Streak
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigAnalyticsProvider
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigEmitter
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardType
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.cardConfig
import com.evvinex.caredroid.careapp.ui.cards.preferences.CardsPreferences
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.AdherenceFragment
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.AdherenceParameters
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.streaks.queryAdherenceStreak
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.streaks.showActiveAdherenceStreakCard
import com.evvinex.caredroid.ktx.IO_POOL_DISPATCHER
import com.squareup.otto.Subscribe
import com.talmetec.amalia.core.ViewEvent

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.joda.time.DateTime

import app.util.SharedHelpers

import unnamed.ActiveAdherenceStreakButtons

internal class ActiveAdherenceStreakPresenter : BasePersonCareDroidPresenter(true), CardConfigEmitter {

    override val analyticsProvider = CardConfigAnalyticsProvider(
            "Medication",
            "Insight",
            "Streak active",
            "Dashboard"
    )

    /**
     * Becomes the built card's ownerId, and the view item hashes it into its view type, so a
     * second owner using this string would share that view type.
     */
    override val cardOwnerId = "STREAKS_ADHERENCE_ACTIVE"

    /**
     * Captured once when the presenter is created, so every visibility check and the recorded
     * dismissal date use this same instant, even if the presenter outlives the day.
     */
    private val today: DateTime = DateTime.now()

    // region Overrides

    override fun onPersonInitialized(person: Person) {
        loadData()
    }

    override fun onPersonChanged(person: Person) {
        // Reloads only when the person's identity changed; null fieldChanges or edits to other
        // fields leave the current card as it is.
        if (person.fieldChanges?.personIdChanged == true) {
            loadData()
        }
    }

    override fun onViewEvent(event: ViewEvent) {
        when (event) {
            is CardViewItemEvent.PrimaryButtonClicked -> {
                // Opens the adherence module for the card's person with default
                // AdherenceParameters, marking the source as the dashboard.
                event.moduleData
                        .moduleCallback
                        .onModuleActionAsked(ModuleUri
                                .performActionView()
                                .withSource("Dashboard")
                                .withParcelableArgument(AdherenceFragment.KEY_PARAMETERS, AdherenceParameters())
                                .forPerson(event.moduleData.uri)
                                .on("adherence")
                                .build())
            }

            is CardViewItemEvent.SecondaryButtonClicked -> {
                // Stores today's date against the person's id (not localId), then removes the card
                // directly without running another load.
                CardsPreferences.updateActiveAdherenceStreakDate(currentPerson.id, today.toLocalDate())
                pushDismissCardState()
            }
        }
    }

    // endregion

    // region Bus events

    @Subscribe
    @Suppress("UNUSED")
    fun onStreaksSynced(event: StreaksSyncEvent.FinishStreaksSyncEvent) {
        // Sync results for other people are ignored; the match is on local id.
        if (event.personLocalId == currentPerson.localId) {
            loadData()
        }
    }

    @Subscribe
    @Suppress("UNUSED")
    fun onAdherenceSynced(event: AdherenceSyncEvent) {
        // Only a finished adherence sync for the current person triggers a reload; events that are
        // not yet done are skipped.
        if (event.isDone && event.mLocalId == currentPerson.localId) {
            loadData()
        }
    }

    // endregion

    // region Inner methods

    private fun loadData() {
        // The query runs on the IO pool, and the display or dismiss push is also made from that
        // background coroutine.
        CoroutineScope(IO_POOL_DISPATCHER).launch {
            val streak = currentPerson.queryAdherenceStreak()
            when {
                // The card shows only when a streak exists and showActiveAdherenceStreakCard
                // accepts it for today; a missing streak and a rejection both push a dismiss,
                // which removes a card shown earlier.
                streak != null && showActiveAdherenceStreakCard(currentPerson, today, streak) ->
                    this@ActiveAdherenceStreakPresenter.pushDisplayCardState(buildCard(streak))
                else ->
                    this@ActiveAdherenceStreakPresenter.pushDismissCardState()
            }
        }
    }

    private fun buildCard(streak: Streak): CardConfig {
        // Example: a streak whose current value is 12 becomes "12", and that string is formatted
        // into both the headline and the body.
        val currentStreak = streak.current.toString()

        return cardConfig {
            ownerId = this@ActiveAdherenceStreakPresenter.cardOwnerId
            // The view holder casts data to ActiveAdherenceStreakViewState, so this must remain
            // one of its subclasses.
            data = ActiveAdherenceStreakViewState.StreakAvailable(streak)
            type = CardType.Dandelion
            subheading = this@ActiveAdherenceStreakPresenter.getString(R.string.card_active_adherence_streak_subheading)

            headline = this@ActiveAdherenceStreakPresenter.applicationContext.getString(R.string.card_active_adherence_streak_headline, currentStreak)

            icon {
                SharedHelpers.setCardIconIds(
                        R.drawable.icon_streaks,
                        this,
                        R.color.cz_dandelion_500
                )
            }

            // A self-care person gets a body without a name; anyone else gets the contact's
            // bestFitName formatted in ahead of the streak count.
            body = if (currentPerson.isSelfCareBeloved) {
                this@ActiveAdherenceStreakPresenter.applicationContext.getString(R.string.card_active_adherence_streak_body, currentStreak)
            } else {
                this@ActiveAdherenceStreakPresenter.applicationContext.getString(R.string.card_active_adherence_streak_body_someone_else, currentPerson.contact?.bestFitName, currentStreak)
            }

            // Two buttons are added in index order 0 then 1, each built with this presenter.
            button(ActiveAdherenceStreakButtons(0, this@ActiveAdherenceStreakPresenter))
            button(ActiveAdherenceStreakButtons(1, this@ActiveAdherenceStreakPresenter))
        }
    }

    // endregion
}
