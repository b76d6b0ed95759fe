/*
 * Shows or hides a dashboard card that invites the person to recover a medication adherence
 * streak. Data reloads when the person is initialized, when the person id changes, and when an
 * adherence or streak sync finishes for the current person. Each load queries the streak on a
 * background coroutine, records whether it is broken, and pushes either a built card or a dismiss
 * state. The broken flag recorded by the last load decides which day the primary button opens on
 * the adherence screen. The secondary button stores a date in card preferences and dismisses the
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
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigAnalyticsProvider
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigEmitter
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardType
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.cardConfig
import com.evvinex.caredroid.careapp.ui.cards.preferences.CardsPreferences
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.AdherenceFragment
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.AdherenceParameters
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.streaks.State
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.streaks.getCurrentState
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.streaks.queryAdherenceStreak
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.streaks.showRecoverAdherenceStreakCard
import com.evvinex.caredroid.careapp.utils.DateUtils
import com.evvinex.caredroid.ktx.IO_POOL_DISPATCHER
import com.squareup.otto.Subscribe
import com.talmetec.amalia.core.ViewEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.joda.time.DateTime
import app.util.SharedHelpers
import unnamed.AdherenceStreakButtons

class RecoverAdherenceStreakPresenter :
        BasePersonCareDroidPresenter(true), CardConfigEmitter {

    override val cardOwnerId = "STREAKS_ADHERENCE_RECOVER"
    override val analyticsProvider = CardConfigAnalyticsProvider("Medication", "Past due", "Streak recover", "Dashboard")
    val analyticsToken = DateUtils.getTimeNowUTCStr()

    /**
     * Fixed when the presenter is created, so every load and the stored dismissal date use this
     * construction-time value even after midnight passes, while the primary button reads a fresh
     * current time.
     */
    private val today: DateTime = DateTime.now()
    /**
     * Written on the background coroutine in loadData and read when a view event arrives; while
     * false, the adherence screen opens on the current day.
     */
    private var broken = false

    override fun onPersonChanged(person: Person) {
        // Only an id change triggers a reload; other changes to the same person keep the current
        // card state.
        if (person.fieldChanges?.personIdChanged == true) {
            loadData()
        }
    }

    override fun onPersonInitialized(person: Person) = loadData()

    /**
     * Headline and body each pass two string resources to personalizeString on the current person;
     * the two buttons are built with indexes 0 and 1 and a reference to this presenter.
     */
    fun buildCard() = cardConfig {
        ownerId = cardOwnerId
        type = CardType.Dandelion

        subheading = getString(R.string.card_recover_adherence_streak_subheading)
        headline = currentPerson.personalizeString(R.string.card_recover_adherence_streak_headline,
                R.string.card_recover_adherence_streak_headline_someone_else)

        icon {
            SharedHelpers.setCardIconIds(R.drawable.icon_streaks, this, R.color.cz_dandelion_500)
        }

        body = currentPerson.personalizeString(R.string.card_recover_adherence_streak_body,
                R.string.card_recover_adherence_streak_body_someone_else)

        // Primary and secondary buttons
        button(AdherenceStreakButtons(0, this@RecoverAdherenceStreakPresenter))
        button(AdherenceStreakButtons(1, this@RecoverAdherenceStreakPresenter))

    }

    private fun loadData() {
        // Each call starts a new scope that is not tied to the presenter, so several loads can
        // overlap and whichever pushes last sets the card state.
        CoroutineScope(IO_POOL_DISPATCHER).launch {
            val adherenceStreak = currentPerson.queryAdherenceStreak()

            // A missing streak is handled the same as a failed display check: the card is
            // dismissed.
            if (adherenceStreak != null &&
                    showRecoverAdherenceStreakCard(currentPerson, today, adherenceStreak)) {
                // Updated only on the display path; when the card is dismissed the flag keeps its
                // previous value.
                broken = getCurrentState(currentPerson, today, adherenceStreak) == State.BROKEN

                this@RecoverAdherenceStreakPresenter.pushDisplayCardState(buildCard())
            } else {
                this@RecoverAdherenceStreakPresenter.pushDismissCardState()
            }
        }
    }

    @Subscribe
    fun onAdherenceSynced(event: AdherenceSyncEvent) {
        // Sync events still in progress, or events for another person's local id, are ignored.
        if (event.isDone && event.mLocalId == currentPerson.localId) {
            loadData()
        }
    }

    @Subscribe
    fun onStreaksSynced(event: StreaksSyncEvent.FinishStreaksSyncEvent) {
        if (event.personLocalId == currentPerson.localId) {
            loadData()
        }
    }

    override fun onViewEvent(event: ViewEvent) {
        if (event is CardViewItemEvent.PrimaryButtonClicked) {
            // Recover! So go to the adherence screen;
            // if the streak is still broken open the day before, so the user can check
            // its data
            val dateTimeOnAdherence =
                    DateTime.now()
                            .let {
                                // For example, with broken true and the current time on a
                                // Wednesday, the adherence screen opens on Tuesday.
                                if (broken) it.minusDays(1)
                                else it
                            }

            event.moduleData.moduleCallback.onModuleActionAsked(
                    ModuleUri
                            .performActionView()
                            .withSource("Dashboard")
                            .withParcelableArgument(
                                    AdherenceFragment.KEY_PARAMETERS,
                                    AdherenceParameters(dateTimeOnAdherence)
                            )
                            .forPerson(event.moduleData.uri)
                            .on("adherence")
                            .build()
            )
        } else if (event is CardViewItemEvent.SecondaryButtonClicked) {
            // Keyed by the person id rather than the local id used for sync events, and stores the
            // date captured at construction.
            CardsPreferences.updateRecoverAdherenceStreakDate(currentPerson.id, today.toLocalDate())
            pushDismissCardState()
        }
    }
}
