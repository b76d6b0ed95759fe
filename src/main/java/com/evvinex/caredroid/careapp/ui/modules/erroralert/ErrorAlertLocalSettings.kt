/*
 * Persists when the error alert was last dismissed. It stores DateUtils' current timestamp as a
 * string under one key in the module's local settings.
 */
package com.evvinex.caredroid.careapp.ui.modules.erroralert

import android.content.Context

import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings
import com.evvinex.caredroid.careapp.utils.DateUtils

class ErrorAlertLocalSettings(
        context: Context,
        name: String
) : ModuleLocalSettings(context, name) {

    /**
     * Returns the stored string as is, in whatever format DateUtils.getTimestampNow produced.
     */
    fun getErrorAlertDismissedTime(): String? {
        return getString(KEY_ERROR_ALERT_DISMISSED_TIME)
    }

    fun updateErrorAlertDismissedTimestamp() {
        val timestamp = DateUtils.getTimestampNow()
        putString(KEY_ERROR_ALERT_DISMISSED_TIME, timestamp)
    }

    companion object {
        private const val KEY_ERROR_ALERT_DISMISSED_TIME = "error_alert_dismiss_time"
    }
}
