package com.evvinex.caredroid.careapp.ui.modules.medications.details.globalreminder

import com.evvinex.caredroid.ktx.parseServerReminderTimeStampToLocalTime
import com.evvinex.caredroid.careapp.model.Medication
import com.evvinex.caredroid.careapp.ui.modules.reminders.GlobalReminder
import com.evvinex.caredroid.careapp.ui.modules.reminders.MedicationStatus
import com.evvinex.caredroid.careapp.ui.modules.reminders.ReminderBucket
import com.evvinex.caredroid.careapp.ui.utils.UiUtils
import org.joda.time.DateTime
import app.util.SharedHelpers

class GlobalReminders(val globalReminders: List<GlobalReminder>) {

    /**
     * Both markEnabledState and setGlobalReminderTimes read this, so it must be set before either
     * is called or access throws.
     */
    lateinit var currentMedication: Medication
    lateinit var status: MedicationStatus

    /**
     * Sets on the global reminder the names, sorted, of the current medication and of all medications
     * that have a reminder with the specified label.
     */
    private fun applyAssociatedMedicationNames(globalReminder: GlobalReminder, globalReminderLabel: String, medications: List<Medication>) {
        globalReminder.associatedMedicationNames = medications
                .asSequence()
                .filter { it.localId == currentMedication.localId || it.getReminders().any { it.label == globalReminderLabel } }
                .sortedBy { it.name }
                .map { it.name }
                .toList()
    }

    /**
     * Retrieves the reminders associated with the current medication that have the label of one of the global reminders.
     * Marks these global reminders to reflect that they are active.
     */
    fun checkActiveGlobalReminders() {
        currentMedication.getReminders()
                .asSequence()
                .filter { ReminderBucket.labels.contains(it.label) }
                .forEach { reminder ->
                    val globalRemindersWithSameLabel = globalReminders.first { it.label == reminder.label }
                    globalRemindersWithSameLabel.reminderChecked = true
                }
    }

    /**
     * Get all medications of the same person and determines whether one of them with at least one
     * global reminder label has been updated locally and not synced yet.
     * Sets the status accordingly and enables the global reminders only when the status is OK.
     */
    fun markEnabledState() {
        val builder = SharedHelpers.queryBuilderFor(Medication::class.java)
        val where = builder.where()
        val personLocalId = currentMedication.personLocalId
        // Without a person id the query is unfiltered and returns every local medication.
        if (personLocalId != null) {
            where.eq("person_local_id", personLocalId.toLong())
        }
        val medications = builder.query()

        val hasDirtyGlobalReminder = medications.any { medication ->
            medication.isDirty() && medication.getReminders().any { ReminderBucket.labels.contains(it.label) }
        }

        // Order matters: a network-edit restriction outranks everything, and a medication without
        // a server id counts as NOT_SYNCED before dirty state is checked.
        status = when {
            !UiUtils.allowNetworkEdition() -> MedicationStatus.NETWORK_EDIT_NOT_ALLOWED
            currentMedication.id.isNullOrEmpty() -> MedicationStatus.NOT_SYNCED
            currentMedication.isDirty() -> MedicationStatus.NOT_SYNCED
            hasDirtyGlobalReminder -> MedicationStatus.GLOBAL_REMINDER_NOT_SYNCED
            else -> MedicationStatus.OK
        }

        // Global reminders are editable only when status is OK; any other status disables all of
        // them together.
        globalReminders.forEach { it.enabled = status == MedicationStatus.OK }
    }

    /**
     * Retrieves all local medications of the same person and applies to each global reminder the names of the
     * medications associated with its label. Uses the remind_at of the most recently updated medication having
     * a reminder with that label as the initial remind-at and local time of the global reminder.
     */
    fun setGlobalReminderTimes() {
        val builder = SharedHelpers.queryBuilderFor(Medication::class.java)
        val where = builder.where()
        val personLocalId = currentMedication.personLocalId
        if (personLocalId != null) {
            where.eq("person_local_id", personLocalId.toLong())
        }
        val dirtyMedications = builder.query()

        globalReminders.forEach { globalReminder ->
            val label = globalReminder.label
            applyAssociatedMedicationNames(globalReminder, label, dirtyMedications)

            // Sorting newest first means the first medication holding a remindAt for this label
            // supplies the time; a null updateAt falls back to createdAt, so never-updated
            // medications still rank by their creation time.
            val sortedDirtyMedications = dirtyMedications.sortedByDescending { DateTime(it.updateAt ?: it.createdAt).millis }
            for (medication in sortedDirtyMedications) {
                val reminder = medication.getReminders().find { it.label == label }
                val remindAtTimestamp = reminder?.remindAt
                // A medication whose matching reminder has no remindAt is skipped; if none has
                // one, initialRemindAt and localTime keep their previous values.
                if (remindAtTimestamp != null) {
                    globalReminder.initialRemindAt = remindAtTimestamp
                    globalReminder.localTime = parseServerReminderTimeStampToLocalTime(remindAtTimestamp)
                    break
                }
            }
        }
    }
}
