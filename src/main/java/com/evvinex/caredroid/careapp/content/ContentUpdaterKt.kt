@file:JvmName("ContentUpdaterKt")

package com.evvinex.caredroid.careapp.content

import android.content.Context

import com.evvinex.caredroid.CareDroidBugReport
import com.evvinex.caredroid.careapp.service.AccountServiceHelper
import com.evvinex.caredroid.careapp.service.notification.alarms.AlarmManager
import com.evvinex.caredroid.ktx.isPresent
import com.evvinex.caredroid.ktx.whenLoggable
import com.evvinex.caredroid.ktx.RunContinuation

private const val TAG = "CZDb"

/**
 * Runs both cleanup steps; a thrown exception is reported and handed to RunContinuation rather
 * than rethrown.
 */
internal fun handlePostMigrationSteps(context: Context, forceSyncContentTypes: Set<Int>, cleanUpAlarms: Boolean) {
    /* Safely run migration steps */
    var exception: Exception? = null
    try {

        /* Clean up all alarms */
        if (cleanUpAlarms) {
            whenLoggable(TAG, "Cleaning up alarms")

            AlarmManager.cleanupAlarms(context)
        }

        /* Setup Force Sync on Startup */
        if (isPresent(forceSyncContentTypes)) {
            whenLoggable(TAG, "Applying force sync content types: $forceSyncContentTypes")

            // The set is spread as varargs; the leading true is passed through to the parameter
            // builder.
            val forceSyncOnStartupParameters = AccountServiceHelper.ForceSyncOnStartupParameters.build(true, *forceSyncContentTypes.toTypedArray())
            AccountServiceHelper.setForceSyncOnStartupType(context, forceSyncOnStartupParameters)
        }
    } catch (e: Exception) {
        exception = e
        whenLoggable(TAG, "runSafely() - caught exception: $e")
        CareDroidBugReport.report(e)
    }
    // Called on both paths, with exception left null when every step succeeded.
    RunContinuation(exception)
}

/**
 * The form ContentUpdater calls once every upgrade step has run: a full sync asks for a reset of
 * every content type on the next start; otherwise the content types the steps listed are synced
 * again. Alarms are left as they are.
 */
internal fun handlePostMigrationSteps(context: Context, fixupTasks: Set<Int>, requiresFullSync: Boolean, requiresPartialSync: Boolean) {
    if (requiresFullSync) {
        whenLoggable(TAG, "Applying a full force sync (partial sync asked: $requiresPartialSync)")
        AccountServiceHelper.setForceSyncOnStartupType(context, AccountServiceHelper.ForceSyncOnStartupParameters.build(true))
    } else {
        handlePostMigrationSteps(context, fixupTasks, false)
    }
}
