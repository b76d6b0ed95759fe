/*
 * Sealed result of a reminder support check, so handlers must cover both outcomes.
 */
package com.evvinex.caredroid.careapp.content.presenters

import com.talmetec.amalia.core.ViewState

internal sealed class RemindersSupportViewState : ViewState {
    /**
     * Pushed when at least one non-deleted reminder fails isSupported.
     */
    object UnsupportedReminder : RemindersSupportViewState()
    object AllRemindersSupported : RemindersSupportViewState()
}
