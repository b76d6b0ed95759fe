/*
 * Keeps an editable list of simple medication entries for an onboarding page, pushes list states
 * to the bound view, and saves the named entries as medications with reminders when the user moves
 * on. View events add or remove entries, skip, or ask for the next page. The data list is the
 * shared state that every refresh, removal and save reads from. Moving on needs a loaded current
 * person and a network connection. Saving runs on the IO dispatcher, then sync and
 * FlowNavigation.Next happen on the UI dispatcher, while restore replaces the list from saved
 * parcelables.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages.simpleaddmeds

import androidx.lifecycle.obtainCurrentPersonViewModel
import android.os.Parcelable
import androidx.lifecycle.MutableLiveData
import com.evvinex.caredroid.ktx.isPresent
import com.evvinex.caredroid.ContextHolder
import com.evvinex.caredroid.careapp.amalia.BaseCareDroidPresenter
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.controller.NetworkController
import com.evvinex.caredroid.careapp.model.Medication
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.SimpleAddMed
import com.evvinex.caredroid.careapp.model.emptySimpleMedWithCommonReminders
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowNavigation
import com.evvinex.caredroid.careapp.ui.modules.reminders.ReminderBucket
import com.evvinex.caredroid.careapp.ui.modules.reminders.createReminder
import com.evvinex.caredroid.careapp.ui.utils.UiUtils
import com.evvinex.caredroid.ktx.IO_POOL_DISPATCHER
import com.evvinex.caredroid.ktx.UI_DISPATCHER
import com.talmetec.amalia.core.ListViewState
import com.talmetec.amalia.core.ViewEvent
import com.talmetec.amalia.ui.ViewDelegate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Arrays

class SimpleAddMedPresenter : BaseCareDroidPresenter() {

    /**
     * Starts with a single emptySimpleMedWithCommonReminders entry, so the first refresh already
     * shows one row.
     */
    val data = mutableListOf(emptySimpleMedWithCommonReminders)
    val flowNavigationLiveData = MutableLiveData<FlowNavigation>()

    private fun addMedication(med: SimpleAddMed) {
        data.add(med)
        pushState(ListViewState.ItemAdded(med))
    }

    /**
     * Each set reminder flag adds one reminder for the person's id, for example morning and night
     * set gives a MorningReminder and a BedtimeReminder, and then the medication is written
     * through the syncable Medication DAO.
     */
    internal fun addRealMedication(person: Person, med: SimpleAddMed) {
        val medication = med.createRealMed(person)
        if (med.morningReminder) {
            medication.reminders.add(createReminder(person.id, ReminderBucket.MorningReminder()))
        }
        if (med.afternoonReminder) {
            medication.reminders.add(createReminder(person.id, ReminderBucket.AfternoonReminder()))
        }
        if (med.eveningReminder) {
            medication.reminders.add(createReminder(person.id, ReminderBucket.EveningReminder()))
        }
        if (med.nightReminder) {
            medication.reminders.add(createReminder(person.id, ReminderBucket.BedtimeReminder()))
        }
        Content.get().getSyncableDao(Medication::class.java, false).createOrUpdate(medication)
    }

    /**
     * Entries whose name is empty or only whitespace do not count toward allowing the next page.
     */
    private fun atLeastOneMedicationWithNameAdded(): Boolean {
        return data.any { it.name.isNotBlank() }
    }

    /**
     * Skip navigates without saving anything, while Next with no named entry pushes
     * ConfirmationRequired instead of moving on.
     */
    private fun handleNextPageRequest(isSkip: Boolean) {
        if (isSkip) {
            flowNavigationLiveData.value = FlowNavigation.Next
        } else {
            if (atLeastOneMedicationWithNameAdded()) {
                // checkNotNull throws IllegalStateException with this message when no person is
                // loaded, so nothing is saved in that case.
                val currentPerson = checkNotNull(obtainCurrentPersonViewModel().currentPersonLiveData.value) {
                    "There is no current person loaded. Did the care task fail?"
                }
                processMedicationsIfPossible(currentPerson)
            } else {
                pushState(ListViewState.ConfirmationRequired())
            }
        }
    }

    private fun processMedicationsIfPossible(person: Person) {
        val controller = NetworkController.getInstance()
        // When offline, only NetworkRequired is pushed, and the page neither saves nor navigates.
        if (controller.isOffline) {
            pushState(ListViewState.NetworkRequired())
            return
        }
        // Analytics and DAO writes run off the main thread, and the LiveData value is set inside
        // the UI context because setValue must be called on the main thread.
        CoroutineScope(IO_POOL_DISPATCHER).launch {
            trackAddedMedications()
            data.asSequence()
                    .filter { it.name.isPresent() }
                    .forEach { addRealMedication(person, it) }

            withContext(UI_DISPATCHER) {
                // Sync is started only after every entry has been written, so it sees the new
                // medications.
                UiUtils.sync(ContextHolder.application, person.localId, 2)
                flowNavigationLiveData.value = FlowNavigation.Next
            }

        }
    }

    private fun refreshData() {
        // Pushes a copy, so later edits to data do not change the list the state already holds.
        pushState(ListViewState.DataLoaded(data.toMutableList()))
    }

    private fun removeMedication(viewItem: SimpleAddMedViewItem) {
        // Removes by equality with the view item's medication, and only the first match is
        // dropped.
        data.remove(viewItem.medication)
        pushState(ListViewState.ItemRemoved(viewItem))
    }

    internal fun trackAddedMedications() {
        data.asSequence()
                .filter { it.name.isNotBlank() }
                .forEach {
                    // For each named entry, one reminder event is sent per set flag with a fixed
                    // bucket label and time, then one medication event carries the reminder count.
                    val remindersCount = it.getReminderCount()
                    if (it.morningReminder) {
                        trackReminderAdded("Morning", "08:00")
                    }
                    if (it.afternoonReminder) {
                        trackReminderAdded("Afternoon", "12:00")
                    }
                    if (it.eveningReminder) {
                        trackReminderAdded("Evening", "17:00")
                    }
                    if (it.nightReminder) {
                        trackReminderAdded("Bedtime", "20:00")
                    }
                    Analytics.builder().itemAdded("Medication").source("Onboarding").reminderCount(remindersCount).trackEvent()
                }
    }

    private fun trackReminderAdded(globalReminderBucket: String, reminderTime: String) {
        Analytics.builder()
                .itemAdded("Medication reminder")
                .globalReminderBucket(globalReminderBucket)
                .source("Onboarding")
                .reminderTime(reminderTime)
                .trackEvent()
    }

    override fun onBindViewDelegate(viewDelegate: ViewDelegate) {
        super.onBindViewDelegate(viewDelegate)
        // Each bind pushes the whole list, so a re-attached view shows the current entries.
        refreshData()
    }

    override fun onViewEvent(event: ViewEvent) {
        when (event) {
            is SimpleAddMedViewEvent.AddMedication -> addMedication(emptySimpleMedWithCommonReminders)
            is SimpleAddMedViewEvent.RemoveMedication -> removeMedication(event.viewItem)
            is SimpleAddMedViewEvent.Skip -> handleNextPageRequest(true)
            is SimpleAddMedViewEvent.NextPage -> handleNextPageRequest(false)
            else -> return
        }
    }

    fun restore(savedStateSimpleAddMeds: Array<Parcelable>) {
        // An empty saved array keeps the current list unchanged.
        if (savedStateSimpleAddMeds.isEmpty()) {
            return
        }
        // The copy is typed as SimpleAddMed, so an element of another Parcelable type makes this
        // throw ArrayStoreException before data is cleared.
        val medications = Arrays.copyOf(savedStateSimpleAddMeds, savedStateSimpleAddMeds.size, Array<SimpleAddMed>::class.java)
        data.clear()
        data.addAll(medications)
        refreshData()
    }
}
