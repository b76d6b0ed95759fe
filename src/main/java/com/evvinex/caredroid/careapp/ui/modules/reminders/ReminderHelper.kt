/*
 * Resolves clashes in a MedicationReminderList between global reminders, which carry a label, and
 * custom ones. Pairs match on remindAt and rRule. Each side's pending edition operation then
 * decides whether the custom copy is dropped or both are kept. The operation helpers read
 * edition.operation, and createReminder builds a labelled reminder from a bucket, marked CREATED.
 */
package com.evvinex.caredroid.careapp.ui.modules.reminders

import com.evvinex.caredroid.careapp.model.MedicationReminder
import com.evvinex.caredroid.careapp.model.MedicationReminderList
import com.evvinex.caredroid.careapp.model.State
import com.evvinex.caredroid.careapp.utils.DateUtils

/**
 * Operations to perform / reminders conflict resolution
 */

fun MedicationReminderList.consolidateConflictingReminders(): Boolean {

    // Any reminder with a non-null label counts as global and all others as custom. Both are
    // separate lists, so removals from the receiver do not disturb the loops.
    val globalReminders = ArrayList<MedicationReminder>()
    val customReminders = ArrayList<MedicationReminder>()
    val oldSize: Int = this.size

    // Separate global reminders from custom ones
    this.forEach {
        if (it.label != null) {
            globalReminders.add(it)
        } else {
            customReminders.add(it)
        }
    }

    // Process reminder conflict
    globalReminders.forEach { globalReminder ->
        customReminders.forEach { customReminder ->
            if (reminderEquivalent(globalReminder, customReminder)) {
                "processing GlobalReminder: ${globalReminder.edition.operation} & Custom reminder: ${customReminder.edition.operation}"
                        .toString()
                // The first matching branch wins. Example: a global CREATED with a custom CREATED
                // at the same time and rule drops the custom one, but a global CREATED with a
                // custom UPDATED keeps both.
                when {
                    // A global deletion never removes a custom reminder here; both stay.
                    globalReminder.operationDelete() && (customReminder.operationCreate() || customReminder.operationUpdate())

                    -> {
                    }

                    customReminder.operationDelete() && (globalReminder.operationCreate() || globalReminder.operationUpdate())

                    -> removeObsoleteReminder(customReminder)


                    globalReminder.operationCreate() && customReminder.operationUpdate()

                    -> {
                    }

                    globalReminder.operationCreate() && customReminder.operationCreate()

                    -> removeObsoleteReminder(customReminder)


                    globalReminder.operationNoChange() && customReminder.operationUpdate()

                    -> {
                    }

                    globalReminder.operationNoChange() && customReminder.operationCreate()

                    -> removeObsoleteReminder(customReminder)


                    customReminder.operationNoChange() && (globalReminder.operationCreate() || globalReminder.operationUpdate())

                    -> {
                    }

                }
            }
        }
    }

    // True only when at least one reminder was removed, for example when 3 entries shrink to 2.
    return oldSize != this.size
}

/**
 * Label and personId are ignored; only the time string and the recurrence rule must match.
 */
fun reminderEquivalent(globalReminder: MedicationReminder, customReminder: MedicationReminder) =
        customReminder.remindAt == globalReminder.remindAt &&
        customReminder.rRule == globalReminder.rRule

/**
 * Throws NullPointerException when edition.operation is null. The comparisons below just return
 * false in that case.
 */
fun MedicationReminder.operation() = edition.operation!!

fun MedicationReminder.operationCreate() = edition.operation == State.Operation.CREATED

fun MedicationReminder.operationDelete() = edition.operation == State.Operation.DELETED

fun MedicationReminder.operationUpdate() = edition.operation == State.Operation.UPDATED

fun MedicationReminder.operationNoChange() = edition.operation == State.Operation.UNCHANGED

fun MedicationReminderList.removeObsoleteReminder(obseleteReminder: MedicationReminder) {
    "Reminder conflict processing removing ${obseleteReminder.remindAt} - ${obseleteReminder.label}"
    remove(obseleteReminder)
}

/**
 * The time comes from the bucket's current localTime, not its defaultTime, so a moved bucket
 * produces the moved time.
 */
fun createReminder(personId: String, reminderBucket: ReminderBucket, rRule: String = "FREQ=DAILY"): MedicationReminder =
        MedicationReminder.create().apply {
            this.rRule = rRule

            // Setting creation state
            edition = State(State.Operation.CREATED)
            this.personId = personId
            this.createdAt = DateUtils.getTimeNowUTCStr()

            this.remindAt = reminderBucket.localTime.toString(DateUtils.HH_mm)
            label = reminderBucket.label
        }
