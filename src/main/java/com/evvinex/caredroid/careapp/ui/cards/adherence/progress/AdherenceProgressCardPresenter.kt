/*
 * Builds the adherence progress card for the current person and keeps it in step with stored
 * medication and adherence data. Triggers such as person setup, model changes and finished syncs
 * all go through loadData. loadData computes a view model off the main thread and then pushes
 * either a display state or a dismiss state. On the dashboard the card gets two buttons and a
 * dismiss that hides it until the next day. Elsewhere it has no buttons and is never hidden by a
 * dismissal.
 */
package com.evvinex.caredroid.careapp.ui.cards.adherence.progress

import com.talmetec.amalia.ext.mainScope
import android.content.pm.ActivityInfo
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.pushDismissCardState
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.pushDisplayCardState
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.BasePersonCareDroidPresenter
import com.evvinex.caredroid.careapp.amalia.ui.AmaliaModuleData
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemEvent
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.events.sync.AdherenceSyncEvent
import com.evvinex.caredroid.careapp.events.sync.MedicationsSyncEvent
import com.evvinex.caredroid.careapp.model.AdherenceDataPoint
import com.evvinex.caredroid.careapp.model.Medication
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigAnalyticsProvider
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigEmitter
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardType
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.cardConfig
import com.evvinex.caredroid.careapp.ui.cards.preferences.CardsPreferences
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.AdherenceFragment
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.AdherenceParameters
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common.AdherenceLoader
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common.AdherenceResolver
import com.evvinex.caredroid.careapp.utils.DateUtils
import com.squareup.otto.Subscribe
import com.talmetec.amalia.core.ViewEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import java.util.TimeZone
import unnamed.AdherenceProgressCardButtons

/**
 * The analyticsSource string both labels analytics and, when it equals "Dashboard", switches on
 * the buttons and the dismissal check.
 */
class AdherenceProgressCardPresenter(private val analyticsSource: String) : BasePersonCareDroidPresenter(true), CardConfigEmitter {
    override val cardOwnerId = "ADHERENCE_PROGRESS"

    override val analyticsProvider = CardConfigAnalyticsProvider(
        "Medication",
        "Insight",
        "Adherence statistics",
        analyticsSource
    )

    private fun buildCard(viewModel: AdherenceProgressCardViewModel): CardConfig {
        return cardConfig {
            ownerId = cardOwnerId
            data = viewModel
            type = CardType.Grey
            // Each week bound is formatted with MMM_d_FORMAT followed by its day-number suffix,
            // and both bounds must be non-null because the !! operators throw otherwise.
            subheading = getString(
                R.string.card_adherence_progress_title,
                "${viewModel.currentWeek.first!!.toString(DateUtils.MMM_d_FORMAT)}${DateUtils.getDayNumberSuffix(viewModel.currentWeek.first.toDateTimeAtCurrentTime().dayOfMonth)}",
                "${viewModel.currentWeek.second!!.toString(DateUtils.MMM_d_FORMAT)}${DateUtils.getDayNumberSuffix(viewModel.currentWeek.second.toDateTimeAtCurrentTime().dayOfMonth)}"
            )
            // Off the dashboard the card is built without buttons, so the only event it can raise
            // is a content click.
            if (this@AdherenceProgressCardPresenter.isDashboard()) {
                // Clicks on these buttons are handled in onViewEvent
                button(AdherenceProgressCardButtons(0, this@AdherenceProgressCardPresenter))
                button(AdherenceProgressCardButtons(1, this@AdherenceProgressCardPresenter))
            }
        }
    }

    private fun dismiss() {
        // The dismissal is stored per person before the dismiss state is pushed, so later reloads
        // hide the card through isViewable.
        CardsPreferences.adherenceProgressDismiss(currentPerson.id)
        pushDismissCardState()
    }

    fun isDashboard() = analyticsSource == "Dashboard"

    // On the dashboard a dismissed card stays hidden until the start of the next day
    private fun isViewable(): Boolean {
        if (isDashboard()) {
            val dismissedAt = CardsPreferences.adherenceProgressDismissTime(currentPerson.id)
            if (dismissedAt.isNotEmpty()) {
                val timeZone = TimeZone.getTimeZone(currentPerson.settings.timeZone)
                val dismissedAtDateTime = DateUtils.getDateTimeFromTimestamp(dismissedAt, timeZone)
                // The check uses the person's time zone, not the device's. For example, a
                // dismissal at 22:00 keeps the card hidden until just after midnight that night,
                // because isAfter is strict. If no dismissal time is stored, the card stays
                // viewable.
                return DateTime.now(DateTimeZone.forTimeZone(timeZone)).isAfter(dismissedAtDateTime.plusDays(1).withTimeAtStartOfDay())
            }
        }
        return true
    }

    private fun loadData() {
        // The view model is computed on Dispatchers.Default and the card state is pushed from
        // mainScope. Each trigger launches its own load, so overlapping loads may each push a
        // state.
        this.mainScope.launch {
            loadViewModel().also { viewModel ->
                if (viewModel.medicationsAvailable && viewModel.adherenceDataPointsAvailable && isViewable()) {
                    buildCard(viewModel).also { this@AdherenceProgressCardPresenter.pushDisplayCardState(it) }
                } else {
                    this@AdherenceProgressCardPresenter.pushDismissCardState()
                }
            }
        }
    }

    private fun trackFeatureUsed(action: String) {
        Analytics.getInstance().trackEvent(
            Analytics.Event.builder()
                .featureUsed("Adherence card")
                .action(action)
                .build()
        )
    }

    private fun viewSchedule(data: AmaliaModuleData) {
        // On non-tablet devices the adherence screen is forced to portrait orientation.
        ModuleUri.performActionView().apply {
            if (!applicationContext.resources.getBoolean(R.bool.is_tablet)) withOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        }.also {
            data.moduleCallback
                .onModuleActionAsked(
                    it.withSource("Dashboard")
                        .withParcelableArgument(AdherenceFragment.KEY_PARAMETERS, AdherenceParameters())
                        .forPerson(data.uri)
                        .on("adherence")
                        .build()
                )
        }
    }

    override fun onViewEvent(event: ViewEvent) {
        // Content clicks and the primary button both open the adherence schedule, and the
        // secondary button dismisses the card. Other events are ignored.
        when (event) {
            is CardViewItemEvent.ContentClicked -> viewSchedule(event.moduleData)
            is CardViewItemEvent.PrimaryButtonClicked -> viewSchedule(event.moduleData)
            is CardViewItemEvent.SecondaryButtonClicked -> dismiss()
        }
    }

    override fun observableModels(): List<Class<out BaseCachedModel>> = listOf(
        Medication::class.java,
        AdherenceDataPoint::class.java
    )

    override fun onContentChanged(dataClass: Class<out BaseCachedModel>) {
        // Only these two model classes cause a reload, which matches the list in observableModels.
        if (dataClass == Medication::class.java || dataClass == AdherenceDataPoint::class.java) {
            loadData()
        }
    }

    override fun onPersonInitialized(person: Person) {
        loadData()
    }

    @Subscribe
    fun onAdherenceSynced(event: AdherenceSyncEvent) {
        // Sync events cause a reload only once the sync reports it is done.
        if (event.isDone) {
            loadData()
        }
    }

    @Subscribe
    fun onMedicationSynced(event: MedicationsSyncEvent) {
        if (event.isDone) {
            loadData()
        }
    }

    suspend fun loadViewModel() = withContext(Dispatchers.Default) {
        val timeZone = currentPerson.settings.timeZone
        val dateTime = DateTime.now(DateTimeZone.forID(timeZone))
        val dataPoints = AdherenceLoader(Content.get(), currentPerson.localId, dateTime).perform().let { response ->
            AdherenceResolver().resolve(response)
        }
        val adherenceDataPointsAvailable = dataPoints.mAdherenceDataPointsListMap.isNotEmpty()
        val day = dateTime.toLocalDate()
        val today = DateTime.now(dateTime.zone)
        // currentWeek is the week range that contains today, as defined by the resolved data.
        val currentWeek = dataPoints.getWeekRange(day)
        // This counts the whole current week but passes the start of tomorrow as the cutoff, so
        // doses later in the week do not count toward adherence yet.
        val currentAdherence = dataPoints.getDoseCounts(
            currentWeek.first,
            currentWeek.second,
            today.plusDays(1).withTimeAtStartOfDay()
        )
        // Doses from today until the end of the current week
        val missedDoses = dataPoints.getDoseCounts(day, currentWeek.second, currentWeek.second!!.plusDays(1).toDateTimeAtStartOfDay())
        // Doses from today to the week's end that are neither taken nor missed count as upcoming.
        // For example, 10 total, 3 taken and 1 missed gives 6 upcoming.
        val upcomingDoses = missedDoses.mDosesTotal - (missedDoses.mDosesTaken + missedDoses.mDosesMissed)
        val medicationsAvailable = dataPoints.scheduledMedicationsAvailable()
        // This is the upcoming share of that remaining total as a percentage. With the numbers
        // above, 6 / 10 * 100 gives 60.
        val adherence = upcomingDoses.toFloat() / missedDoses.mDosesTotal * 100.0f

        return@withContext AdherenceProgressCardViewModel(
            medicationsAvailable,
            adherenceDataPointsAvailable,
            currentWeek,
            currentAdherence,
            dataPoints.getNumScheduledDosesMissedOn(day),
            upcomingDoses,
            adherence,
            !isDashboard()
        )
    }
}
