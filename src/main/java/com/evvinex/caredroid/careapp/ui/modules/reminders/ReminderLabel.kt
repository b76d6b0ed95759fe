/*
 * Through StringDef, restricts reminder label strings to the four lowercase bucket names, kept at
 * runtime retention.
 */
package com.evvinex.caredroid.careapp.ui.modules.reminders

import androidx.annotation.StringDef

/**
 * Expected reminder labels
 */

@Retention(AnnotationRetention.RUNTIME)
@StringDef(
        ReminderLabel.MORNING,
        ReminderLabel.AFTERNOON,
        ReminderLabel.EVENING,
        ReminderLabel.BEDTIME
)
annotation class ReminderLabel {

    companion object {
        const val MORNING = "morning"
        const val AFTERNOON = "afternoon"
        const val EVENING = "evening"
        const val BEDTIME = "bedtime"
    }
}
