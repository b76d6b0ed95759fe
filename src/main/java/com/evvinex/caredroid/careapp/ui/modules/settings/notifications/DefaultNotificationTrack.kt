/*
 * A NotificationTrack whose resource is the fixed marker "default".
 */
package com.evvinex.caredroid.careapp.ui.modules.settings.notifications

class DefaultNotificationTrack : NotificationTrack(resource = DEFAULT_RESOURCE) {

    companion object {

        const val DEFAULT_RESOURCE = "default"
    }
}
