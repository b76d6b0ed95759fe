/*
 * Defines the two events the delegate handles: EditClicked carries the clicked row, and
 * ReminderTimeSaved carries a reminder with its chosen time.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.details.globalreminder

import com.evvinex.caredroid.careapp.ui.modules.reminders.GlobalReminder
import com.talmetec.amalia.core.ViewEvent

// UI Events
sealed class GlobalReminderViewEvent : ViewEvent {
    class EditClicked(val viewItem : GlobalReminderViewItem) : GlobalReminderViewEvent()
    class ReminderTimeSaved(val data : GlobalReminder) : GlobalReminderViewEvent()
}
