/*
 * Maps a reminder label to the drawable and string resource IDs for its bucket through companion
 * functions. The class itself holds nothing else.
 */
package com.evvinex.caredroid.careapp.ui.modules.reminders

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import com.evvinex.caredroid.careapp.R

/**
 * Mappings from reminder labels to resources
 */
abstract class ReminderRes {

    companion object {

        @DrawableRes
        fun icon(@ReminderLabel reminderLabel: String) = when (reminderLabel) {
            ReminderLabel.MORNING -> R.drawable.reminder_bucket_morning
            ReminderLabel.AFTERNOON -> R.drawable.reminder_bucket_afternoon
            ReminderLabel.EVENING -> R.drawable.reminder_bucket_evening
            ReminderLabel.BEDTIME -> R.drawable.reminder_bucket_bedtime
            else -> throw IllegalStateException("Unsupported reminder label: $reminderLabel")
        }

        @StringRes
        fun text(@ReminderLabel reminderLabel: String) = when (reminderLabel) {
            ReminderLabel.MORNING -> R.string.item_global_reminder_bucket_morning_label
            ReminderLabel.AFTERNOON -> R.string.item_global_reminder_bucket_afternoon_label
            ReminderLabel.EVENING -> R.string.item_global_reminder_bucket_evening_label
            // Bedtime uses the night label string resource, while its drawable above keeps the
            // bedtime name.
            ReminderLabel.BEDTIME -> R.string.item_global_reminder_bucket_night_label
            else -> throw IllegalStateException("Unsupported reminder label: $reminderLabel")
        }
    }
}
