/*
 * Decides whether to show a dashboard card celebrating a person's new best medication-adherence
 * streak, and builds that card. Loads start when the person is initialized, when their id changes,
 * or when an adherence or streak sync for them finishes. Each load queries the streak off the main
 * thread and pushes either a display state with a built card config or a dismiss state. Button
 * clicks either open the adherence module or record today's date for the person and dismiss the
 * card.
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
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigAnalyticsProvider
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigEmitter
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardType
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.cardConfig
import com.evvinex.caredroid.careapp.ui.cards.preferences.CardsPreferences
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.AdherenceFragment
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.AdherenceParameters
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.streaks.queryAdherenceStreak
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.streaks.showNewBestAdherenceStreakCard
import com.evvinex.caredroid.ktx.IO_POOL_DISPATCHER
import com.squareup.otto.Subscribe
import com.talmetec.amalia.core.ViewEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.joda.time.DateTime
import app.util.SharedHelpers
import unnamed.BestAdherenceStreakButtons

class NewBestAdherenceStreakPresenter : BasePersonCareDroidPresenter(true), CardConfigEmitter {
    /**
     * Besides identifying the card, this id's hashCode is the RecyclerView view type in
     * NewBestAdherenceStreakViewItem.
     */
    override val cardOwnerId: String = "STREAKS_ADHERENCE_NEW_BEST"
    /**
     * Captured once at construction, so the eligibility check and the dismissal date both use the
     * presenter's creation time, not the moment of the event.
     */
    private val today = DateTime.now()
    override val analyticsProvider = CardConfigAnalyticsProvider("Medication", "Insight", "Streak new record", "Dashboard")

    @Subscribe
    fun onAdherenceSynced(event: AdherenceSyncEvent) {
        // Only completed adherence syncs for the current person's localId trigger a reload;
        // in-progress or other people's events are ignored.
        if (event.isDone && event.mLocalId == currentPerson.localId) {
            loadData()
        }
    }

    @Subscribe
    fun onStreaksSynced(event: StreaksSyncEvent.FinishStreaksSyncEvent) {
        // Only the finish event for this person's localId reloads; other streak sync events are
        // not subscribed here.
        if (event.personLocalId == currentPerson.localId) {
            loadData()
        }
    }

    override fun onViewEvent(event: ViewEvent) {
        when (event) {
            is CardViewItemEvent.PrimaryButtonClicked -> {
                val moduleData = event.moduleData
                moduleData.moduleCallback.onModuleActionAsked(ModuleUri.performActionView()
                        .withSource("Dashboard")
                        .withParcelableArgument(AdherenceFragment.KEY_PARAMETERS, AdherenceParameters())
                        .forPerson(moduleData.uri)
                        .on("adherence")
                        .build())
            }
            is CardViewItemEvent.SecondaryButtonClicked -> {
                // The date is stored under the person's id, not localId, before the dismiss state
                // is pushed.
                CardsPreferences.updateNewBestAdherenceStreakDate(currentPerson.id, today.toLocalDate())
                pushDismissCardState()
            }
        }
    }

    override fun onPersonInitialized(person: Person) {
        loadData()
    }

    override fun onPersonChanged(person: Person) {
        // A null fieldChanges counts as no id change, so other person edits never reload the card.
        if (person.fieldChanges?.personIdChanged == true) {
            loadData()
        }
    }

    private fun loadData() {
        // Each call launches in a new, uncancelled scope on the IO dispatcher, so overlapping
        // triggers can run loads side by side and the last to finish sets the card state.
        CoroutineScope(IO_POOL_DISPATCHER).launch {
            val newBestStreak = currentPerson.queryAdherenceStreak()
            // Branch order matters: the null case is handled first, so the eligibility check
            // always receives a non-null streak.
            when {
                newBestStreak == null -> this@NewBestAdherenceStreakPresenter.pushDismissCardState()
                showNewBestAdherenceStreakCard(currentPerson, today, newBestStreak) -> this@NewBestAdherenceStreakPresenter.pushDisplayCardState(buildCard(newBestStreak))
                else -> this@NewBestAdherenceStreakPresenter.pushDismissCardState()
            }
        }
    }

    private fun buildCard(streak: Streak) = cardConfig {
        ownerId = cardOwnerId
        // The streak travels as card data; the view holder casts it to
        // NewBestAdherenceStreakViewState and the delegate renders only StreakAvailable.
        data = NewBestAdherenceStreakViewState.StreakAvailable(streak)
        type = CardType.Primary
        subheading = getString(R.string.card_new_best_adherence_streak_subheading)
        headline = getString(R.string.card_new_best_adherence_streak_headline)
        icon {
            SharedHelpers.setCardIconIds(R.drawable.ic_trophy_solid_white, this, R.color.colorPrimary)
        }
        // Self-care persons get wording with only the count; others also get the contact's
        // bestFitName, which is null when there is no contact. For example, a current streak of 12
        // is passed as the string "12".
        body = currentPerson.run {
            val currentStreak = streak.current.toString()
            if (isSelfCareBeloved) {
                return@run applicationContext.getString(R.string.card_new_best_adherence_streak_body, currentStreak)
            } else {
                return@run applicationContext.getString(R.string.card_new_best_adherence_streak_body_someone_else, currentStreak, contact?.bestFitName)
            }
        }
        // The two buttons are added in this order with indices 0 and 1.
        button(BestAdherenceStreakButtons(0, this@NewBestAdherenceStreakPresenter))
        button(BestAdherenceStreakButtons(1, this@NewBestAdherenceStreakPresenter))
    }
}
