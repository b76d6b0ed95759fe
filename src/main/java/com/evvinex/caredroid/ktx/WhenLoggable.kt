package com.evvinex.caredroid.ktx

import android.util.Log
import com.evvinex.caredroid.CareDroidBugReport

/**
 * Like [whenLoggable], but the allowance is decided by allowanceTag while the message is logged
 * under tag.
 */
fun whenLoggable(allowanceTag: String, tag: String, message: String) {
    if (bugReportAllowance(allowanceTag)) {
        CareDroidBugReport.log(tag, message)
    } else if (Log.isLoggable(allowanceTag, Log.DEBUG) || temporaryAllowance(allowanceTag)) {
        Log.d(tag, message)
    }
}
