/*
 * View events for the error alert: dismissing carries the activity and module data, the call to
 * action only the activity.
 */
package com.evvinex.caredroid.careapp.ui.modules.erroralert

import android.app.Activity

import com.evvinex.caredroid.careapp.amalia.ui.AmaliaModuleData
import com.talmetec.amalia.core.ViewEvent

sealed class ErrorAlertViewEvent : ViewEvent {

    class DismissAsked(val activity: Activity, val moduleData: AmaliaModuleData) : ErrorAlertViewEvent()
    class CtaAsked(val activity: Activity) : ErrorAlertViewEvent()
}
