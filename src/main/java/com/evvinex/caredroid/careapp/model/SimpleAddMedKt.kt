/*
 * Gives a fresh draft with morning and evening reminders set on every access.
 */
package com.evvinex.caredroid.careapp.model

val emptySimpleMedWithCommonReminders: SimpleAddMed
    get() = SimpleAddMed(morningReminder = true, eveningReminder = true)
