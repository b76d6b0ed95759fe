/*
 * View events for the sounds screen; SelectSound carries the chosen NotificationTrack.
 */
package com.evvinex.caredroid.careapp.ui.modules.settings.notifications

import com.talmetec.amalia.core.ViewEvent

sealed class NotificationSoundViewEvent : ViewEvent {
    internal class SelectSound(val notificationTrack: NotificationTrack): NotificationSoundViewEvent()
}
