/*
 * Holds the editable global reminder buckets (the shared GlobalReminders object) for one
 * medication and turns the user's choices into changes on that medication's reminders.
 * refreshData(medication) stores the medication, then recomputes the shared data on the IO
 * dispatcher and pushes it to the view as a DataLoaded state. resolveRemindersModifications first
 * asks hasContentChanged, which pairs each global reminder with the medication reminder that has
 * the same label. Only when a difference exists does it call processReminders, which creates,
 * deletes or updates reminders with the same pairing, then optionally saves and syncs the
 * medication. Every change is reported to Analytics.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.details.globalreminder

import com.evvinex.caredroid.ktx.isPresent
import com.evvinex.caredroid.careapp.amalia.BaseCareDroidPresenter
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.Medication
import com.evvinex.caredroid.careapp.model.MedicationReminder
import com.evvinex.caredroid.careapp.model.State
import com.evvinex.caredroid.careapp.model.State.Operation.CREATED
import com.evvinex.caredroid.careapp.model.State.Operation.DELETED
import com.evvinex.caredroid.careapp.model.State.Operation.UPDATED
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.modules.reminders.GlobalReminder
import com.evvinex.caredroid.careapp.ui.modules.reminders.ReminderBucket
import com.evvinex.caredroid.careapp.ui.modules.reminders.createReminder
import com.evvinex.caredroid.careapp.ui.modules.reminders.getDefaultGlobalReminderBuckets
import com.evvinex.caredroid.careapp.ui.utils.UiUtils
import com.evvinex.caredroid.ktx.IO_POOL_DISPATCHER
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * analyticsSource is sent as the source of every added, removed or edited reminder event this
 * presenter tracks.
 */
class GlobalReminderPresenter(private val analyticsSource: String = "Med details") : BaseCareDroidPresenter() {

    /**
     * Stays false until refreshData(medication) runs; before that hasContentChanged returns false,
     * so resolveRemindersModifications does nothing.
     */
    private var medicationProvided = false
    /**
     * Starts from the default buckets, and the same instance is reused and mutated by every
     * refresh.
     */
    internal val data = GlobalReminders(getDefaultGlobalReminderBuckets().toMutableList())

    fun refreshData(medication: Medication) {
        medicationProvided = true
        data.currentMedication = medication
        // A new scope is created on each call, so this returns at once and the state is pushed
        // later from an IO thread.
        CoroutineScope(IO_POOL_DISPATCHER).launch {
            refreshData()
        }
    }

    /**
     * Marks which global reminders are active for the current medication and any global reminders
     * that are already set.
     */
    internal fun refreshData() {
        data.checkActiveGlobalReminders()
        data.setGlobalReminderTimes()
        data.markEnabledState()
        // The state wraps the same data instance rather than a copy, so the view sees later
        // changes to it.
        pushState(GlobalReminderState.DataLoaded(data))
    }

    /**
     * Returns the change check's result; processing, flagging, saving and syncing happen only when
     * it is true. For example, sync=true and save=false marks and syncs the medication without
     * writing it to the DAO.
     */
    fun resolveRemindersModifications(sync: Boolean = false, save: Boolean = false): Boolean {
        return hasContentChanged().also {
            if (it) {
                processReminders()
                val medication = data.currentMedication
                // The flag is set on the in-memory medication even when save is false.
                medication.isRemindersLinkChanged = true

                if (save) {
                    Content.get().getSyncableDao(Medication::class.java, false).createOrUpdate(medication)
                }

                if (sync) {
                    // 2: medication reminders data type
                    UiUtils.sync(
                            applicationContext,
                            medication.personLocalId,
                            2
                    )
                }
            }
        }
    }

    fun hasContentChanged(): Boolean {
        if (!medicationProvided)
            return false

        val medication = data.currentMedication
        // Every global reminder starts paired with null, meaning no existing medication reminder.
        val globalRemindersMap = data.globalReminders.associateWithTo(mutableMapOf<GlobalReminder, MedicationReminder?>()) {
            /**
             * Because there's only one medication for the view,
             * we will use the global reminder label as the main map
             * key.
             */
            null
        }

        // Reminders without a label, or whose label is not a bucket label, are ignored; if two
        // reminders share a label, the later one replaces the earlier in the map.
        medication.reminders.asSequence().filter {
            it.label.isPresent() &&
                    ReminderBucket.labels.contains(it.label)
        }.forEach { medicationReminder ->
            /**
             * It impossible not to have matching entries here.
             */
            globalRemindersMap[globalRemindersMap.keys.first {
                medicationReminder.label == it.label
            }] = medicationReminder
        }

        data.globalReminders.forEach { globalReminder ->
            globalRemindersMap[globalReminder].run {
                /**
                 * This basically give use 4 states for a global reminder  :
                 * - No reminder to create
                 * - Reminder to create
                 * - Reminder to delete
                 * - Reminder that might need update.
                 */
                val reminderAdded = this == null && globalReminder.reminderChecked
                val reminderRemoved = this != null && !globalReminder.reminderChecked
                // For example, a checked bucket whose paired reminder has a remindAt that differs
                // from its serverTime counts as updated, so the method returns true.
                val reminderUpdated = this != null && globalReminder.reminderChecked &&
                        remindAt != globalReminder.serverTime

                if (reminderAdded || reminderRemoved || reminderUpdated) {
                    // Returns at the first differing bucket, so the rest are not checked.
                    return true
                }
            }
        }

        return false
    }

    /**
     * Builds the same label pairing as hasContentChanged, then acts on each of the four cases
     * instead of only detecting them.
     */
    private fun processReminders(): Boolean {
        val medication = data.currentMedication
        val globalRemindersMap = data.globalReminders.associateWithTo(mutableMapOf<GlobalReminder, MedicationReminder?>()) {
            null
        }

        medication.reminders.asSequence().filter {
            it.label.isPresent() &&
                    ReminderBucket.labels.contains(it.label)
        }.forEach { medicationReminder ->
            globalRemindersMap[globalRemindersMap.keys.first {
                medicationReminder.label == it.label
            }] = medicationReminder
        }

        /**
         * This basically give use 4 states for a global reminder  :
         * - No reminder to create
         * - Reminder to create
         * - Reminder to delete
         * - Reminder that might need update.
         */
        data.globalReminders.forEach { globalReminder ->
            val medicationReminder = globalRemindersMap[globalReminder]

            when {
                medicationReminder == null && globalReminder.reminderChecked -> { // Reminder to create case
                    // The new reminder is marked CREATED and appended to the medication's reminder
                    // list.
                    createReminder(medication.personId, globalReminder.reminderBucket).apply {
                        edition = State(CREATED)
                        medication.reminders.add(this)
                    }.also {
                        // Recorded in the map so the final check sees the new reminder.
                        globalRemindersMap += globalReminder to it
                        trackItemAdded(medication, it)
                        // One creation can emit two events: an add, plus an edit when the new
                        // reminder's time differs from the bucket's initialRemindAt.
                        if (globalReminder.initialRemindAt != it.remindAt) {
                            trackItemEdited(medication, it)
                        }
                    }
                }
                medicationReminder != null && !globalReminder.reminderChecked -> { // Reminder to delete case
                    medicationReminder.run {
                        // Deletion only marks the reminder; it stays in medication.reminders.
                        edition = State(DELETED)
                        trackItemDeleted(medication, this)
                    }
                }
                medicationReminder != null && globalReminder.reminderChecked -> { // Reminder that might need update.
                    // Nothing is marked or tracked when the times already match.
                    if (medicationReminder.remindAt != globalReminder.serverTime) {
                        medicationReminder.run {
                            edition = State(UPDATED)
                            remindAt = globalReminder.serverTime
                            rRule = globalReminder.recurrence
                            // Tracked after remindAt changes, so the event carries the new time.
                            trackItemEdited(medication, this)
                        }
                    }
                }
            }
        }

        // True when any paired reminder carries a CREATED, UPDATED or DELETED edition, including
        // one it already had before this call.
        return globalRemindersMap.values.any {
            listOf(CREATED, UPDATED, DELETED).contains(it?.edition?.operation)
        }
    }

    /**
     * Maps the four bucket labels to display names; any other label throws IllegalStateException
     * through error(), which stops processReminders partway.
     */
    private fun getAnalyticsLabel(reminder: MedicationReminder): String = reminder.label.run {
        when (this) {
            "morning" -> "Morning"
            "afternoon" -> "Afternoon"
            "evening" -> "Evening"
            "bedtime" -> "Bedtime"
            else -> error("Unknown global reminder label")
        }
    }

    /**
     * The three tracking methods differ only in the item action; each reports the reminder's
     * remindAt as it is at the time of the call.
     */
    private fun trackItemAdded(medication: Medication, reminder: MedicationReminder) {
        Analytics.builder()
                .itemAdded("Medication reminder")
                .globalReminderBucket(getAnalyticsLabel(reminder))
                .medicationScanUsed(medication.isMedicationScan)
                .source(analyticsSource)
                .reminderTime(reminder.remindAt)
                .trackEvent()
    }

    private fun trackItemDeleted(medication: Medication, reminder: MedicationReminder) {
        Analytics.builder()
                .itemRemoved("Medication reminder")
                .globalReminderBucket(getAnalyticsLabel(reminder))
                .medicationScanUsed(medication.isMedicationScan)
                .reminderTime(reminder.remindAt)
                .source(analyticsSource)
                .trackEvent()
    }

    private fun trackItemEdited(medication: Medication, reminder: MedicationReminder) {
        Analytics.builder()
                .itemEdited("Medication reminder")
                .globalReminderBucket(getAnalyticsLabel(reminder))
                .medicationScanUsed(medication.isMedicationScan)
                .reminderTime(reminder.remindAt)
                .source(analyticsSource)
                .trackEvent()
    }
}
