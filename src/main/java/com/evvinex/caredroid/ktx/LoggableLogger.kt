package com.evvinex.caredroid.ktx

import android.util.Log
import com.evvinex.caredroid.CareDroidBugReport

/**
 * The bug-report tag goes only to the bug report, never to Logcat; other tags log at debug level
 * when enabled.
 */
internal fun whenLoggable(tag: String, message: String) {
    if (bugReportAllowance(tag)) {
        CareDroidBugReport.log(tag, message)
    } else if (Log.isLoggable(tag, Log.DEBUG) || temporaryAllowance(tag)) {
        Log.d(tag, message)
    }
}

// allow these services to maintain bug report logging
fun bugReportAllowance(tag: String) = tag == "CZDb"

/**
 * Use For Alpha Releases Where Turning On [CareDroidBugReport] Might Not Be Possible Or Reliable,
 * i.e. When Offline.
 *
 * Use Temporary Matchers In [temporaryAllowance]
 */
fun temporaryAllowance(tag: String) = false

/**
 * Fail using a [CareDroidBugReport] Exception In Case Of Tactical Failure.
 */
internal fun tacticalError(message: String) = CareDroidBugReport.report(IllegalStateException(message))
