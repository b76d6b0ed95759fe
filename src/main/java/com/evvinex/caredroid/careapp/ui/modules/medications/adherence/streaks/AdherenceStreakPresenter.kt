/*
 * Builds the adherence streak card for the current person and pushes it to be shown or dismissed.
 * The card is dismissed when the person has no medication with a reminder, has no streak, or the
 * streak's current plus best total is below one. Data is reloaded on the IO pool when the person
 * is initialized, when Streak or AdherenceDataPoint content changes, and when a sync event for
 * this person arrives on the Otto bus. The syncRequested flag is set by a refresh tap and cleared
 * by either sync event. Together with whether a dirty data point exists, it picks the refresh
 * button state. A refresh tap also tracks analytics and queues an AdherenceSyncCheckTask through
 * Content.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence.streaks

import com.evvinex.caredroid.Authorities
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.BasePersonCareDroidPresenter
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemEvent
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.events.sync.AdherenceSyncEvent
import com.evvinex.caredroid.careapp.events.sync.StreaksSyncEvent
import com.evvinex.caredroid.careapp.model.AdherenceDataPoint
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.Streak
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigAnalyticsProvider
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigEmitter
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardType
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.ExpansionTargets
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.ExpansionType
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.cardConfig
import com.evvinex.caredroid.careapp.ui.cards.preferences.CardsPreferences
import com.evvinex.caredroid.careapp.ui.common.queryable.query
import com.evvinex.caredroid.careapp.ui.common.queryable.where
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.AdherenceSyncCheckTask
import com.evvinex.caredroid.careapp.ui.view.StreakStatsView.RefreshState
import com.evvinex.caredroid.ktx.IO_POOL_DISPATCHER
import com.squareup.otto.Subscribe
import com.talmetec.amalia.core.ViewEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.pushDismissCardState
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.pushDisplayCardState

class AdherenceStreakPresenter : BasePersonCareDroidPresenter(true), CardConfigEmitter {

    /**
     * Assigned as ownerId of the config built in buildAdherenceStreakCardConfig, tying pushed and
     * dismissed states to this card.
     */
    override val cardOwnerId: String = "STREAKS_ADHERENCE"

    /**
     * Loader id made from TAG_INSTANCE and "syncAdherence"; it is passed to perform with the sync
     * task so the request is identified per presenter instance.
     */
    val ADHERENCE_SYNC_TASK_ID: Long = Authorities.createLoaderId(TAG_INSTANCE, "syncAdherence").toLong()

    /**
     * Created on first use in syncAdherence, so applicationContext and uri are only read once a
     * refresh is tapped.
     */
    val syncAdherenceTask: AdherenceSyncCheckTask by lazy {
        AdherenceSyncCheckTask(applicationContext, uri)
    }

    /**
     * Stays true from a refresh tap until a matching sync event arrives; loadData reads it to
     * choose LOADING over SHOW.
     */
    private var syncRequested = false

    override val analyticsProvider: CardConfigAnalyticsProvider? = null

    // ~ Events
    // ----------------------------------------------------------------------------

    override fun onContentChanged(dataClass: Class<out BaseCachedModel>) {
        // Both observed model types lead to the same full reload; any other class is ignored.
        when (dataClass) {
            // Specific data modifications
            Streak::class.java -> loadData()
            AdherenceDataPoint::class.java -> loadData()
        }
    }

    override fun onViewEvent(event: ViewEvent) {
        when (event) {
            is AdherenceStreakViewEvent.RefreshStreaksClicked -> {
                // Set before the sync starts so any reload that runs while dirty points remain
                // keeps showing LOADING rather than the refresh icon.
                syncRequested = true

                Analytics.builder().featureUsed("Streaks refresh").action("Refresh tapped").build().track()
                syncAdherence()
            }

            is CardViewItemEvent.ExpansionToggled -> {
                // Saved so the next config built reads the choice back through
                // shouldExpandAdherenceStreakCard.
                CardsPreferences.setExpandAdherenceStreakCard(event.shown)
            }
        }
    }

    @Subscribe
    fun onAdherenceSynced(event: AdherenceSyncEvent) {
        // Only a finished sync for the current person clears the flag; events for other people or
        // unfinished syncs leave the card as it is.
        if (event.isDone && event.mLocalId == currentPerson.localId) {
            syncRequested = false

            // force refresh of data
            loadData()
        }
    }

    @Subscribe
    fun onStreaksSynced(event: StreaksSyncEvent.FinishStreaksSyncEvent) {
        // Unlike the adherence handler there is no done check here: any finish event for this
        // person clears the flag and reloads.
        if (event.personLocalId == currentPerson.localId) {
            syncRequested = false

            // force refresh of data
            loadData()
        }
    }

    // ~ Accessors
    // ----------------------------------------------------------------------------

    override fun observableModels(): List<Class<out BaseCachedModel>> = listOf(Streak::class.java, AdherenceDataPoint::class.java)

    // ~ Builders
    // ----------------------------------------------------------------------------

    override fun onPersonInitialized(person: Person) {
        // Trigger data retrieval
        loadData()
    }

    private fun loadData() {
        // Each call launches its own coroutine on the IO pool, so several loads can run at once
        // and push their results independently.
        CoroutineScope(IO_POOL_DISPATCHER).launch {
            val hasMedications = currentPerson.hasMedicationWithReminder()
            val adherenceStreak = currentPerson.queryAdherenceStreak()

            if (hasMedications && adherenceStreak != null) {
                with(adherenceStreak) {
                    // For example current 0 and best 0 give total 0, so the card is dismissed;
                    // current 0 and best 3 give total 3, so it is shown.
                    val total = current + best
                    val newStreak = if (total < 1) true else false

                    // Matches this person's points still flagged dirty; only whether one exists
                    // matters, not its content.
                    val query = AdherenceDataPoint::class.java query {
                        where {
                            eq("person_local_id", currentPerson.localId)
                            and()
                            eq("is_dirty", true)
                        }
                    }

                    val firstAdherenceDataPoint = query.queryForFirst()

                    if (newStreak) {
                        pushDismissCardState()
                    } else {
                        // Default state is hidden refresh button.
                        val refreshState = when {
                            // If there is something to sync and a sync was requested, show loading.
                            firstAdherenceDataPoint != null && syncRequested -> RefreshState.LOADING
                            // If there is something to sync but no sync request, show refresh icon.
                            firstAdherenceDataPoint != null && !syncRequested -> RefreshState.SHOW
                            // If all else fails, hide the refresh button.
                            else -> RefreshState.HIDE
                        }

                        // Inside with, this is the queried adherenceStreak.
                        pushDisplayCardState(buildAdherenceStreakCardConfig(this, refreshState))
                    }
                }
            } else {
                // Reached when there is no medication with a reminder or no streak was found.
                pushDismissCardState()
            }
        }
    }

    /**
     * Expansion is read from preferences each time a config is built, so it reflects the last
     * toggle saved in onViewEvent.
     */
    internal fun buildAdherenceStreakCardConfig(streak: Streak, refreshState: RefreshState): CardConfig {
        return cardConfig {
            ownerId = cardOwnerId
            type = CardType.GreyNoRoundCorner
            subheading = applicationContext.getString(R.string.module_adherence_streak_title)
            expansion {
                type = if (CardsPreferences.shouldExpandAdherenceStreakCard()) ExpansionType.Show else ExpansionType.Hide
                targets = ExpansionTargets.CustomContent
            }
            data = AdherenceStreakCardData(streak, refreshState)
        }
    }

    // ~ Adherence Sync
    // ----------------------------------------------------------------------------

    /**
     * Request an adherence sync.
     */
    private fun syncAdherence() {
        // Queues the task under ADHERENCE_SYNC_TASK_ID; completion comes back through the
        // subscribed sync events, not through this call.
        Content.get().edit().perform(ADHERENCE_SYNC_TASK_ID, syncAdherenceTask, null)
    }
}
