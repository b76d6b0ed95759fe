/*
 * View state for the sounds screen: Render carries the categories to list and the track to mark as
 * selected.
 */
package com.evvinex.caredroid.careapp.ui.modules.settings.notifications

import com.talmetec.amalia.core.ViewState

sealed class NotificationSoundViewState : ViewState {
    class Render(val notificationCategories: List<NotificationCategory>, val selectedTracked: NotificationTrack) : NotificationSoundViewState()
}
