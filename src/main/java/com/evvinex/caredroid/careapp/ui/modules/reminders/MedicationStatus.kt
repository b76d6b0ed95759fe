/*
 * Sync and edit states that a medication can be in.
 */
package com.evvinex.caredroid.careapp.ui.modules.reminders

/**
 * Representing the medication status
 */
enum class MedicationStatus {
    DIRTY,
    OK,
    NETWORK_EDIT_NOT_ALLOWED,
    NOT_SYNCED,
    GLOBAL_REMINDER_NOT_SYNCED
}
