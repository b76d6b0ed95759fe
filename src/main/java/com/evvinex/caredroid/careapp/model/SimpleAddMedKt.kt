package com.evvinex.caredroid.careapp.model

/**
 * Morning and evening are on, so getReminderCount() returns 2.
 */
fun getEmptySimpleMedWithCommonReminders(): SimpleAddMed {
    return SimpleAddMed(morningReminder = true, eveningReminder = true)
}
