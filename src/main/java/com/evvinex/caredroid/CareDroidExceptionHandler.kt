/*
 * Installs ApplyExceptionHandlerListener as the process-wide uncaught-exception handler and
 * provides the two endings it chooses between. One reports the crash to Mixpanel and then
 * Jalvibex; the other is a silent exit. crashLoudly picks between them in
 * processErrorWithFallback. defaultHandler holds whatever default handler existed when this object
 * was first initialized.
 */
package com.evvinex.caredroid

import android.os.Process

import com.evvinex.caredroid.ktx.whenLoggable

import com.jalvibex.library.Jalvibex
import com.mixpanel.android.mpmetrics.ExceptionHandler

object CareDroidExceptionHandler {

    val defaultHandler: Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()
    val mixpanelExceptionHandler: ExceptionHandler = ExceptionHandler()
    var crashLoudly = true

    fun applyExceptionHandler() {
        Thread.setDefaultUncaughtExceptionHandler(ApplyExceptionHandlerListener)
    }

    fun processErrorWithFallback(t: Thread, e: Throwable) {
        whenLoggable("CZCrash", "CZCrash", "processErrorWithFallback()")
        // Mixpanel's handler sees every crash routed here before either ending is chosen.
        mixpanelExceptionHandler.uncaughtException(t, e)
        // When true the crash goes to Jalvibex; otherwise the process is ended without it.
        if (crashLoudly) {
            whenLoggable("CZCrash", "CZCrash", "Crashing loudly")
            Jalvibex.onUncaughtException(t, e)
        } else {
            crashSilently(e)
        }
    }

    fun crashSilently(e: Throwable?) {
        whenLoggable("CZCrash", "CZCrash", "Crashing silently")
        e?.let { CareDroidBugReport.report(SilentCrashException(it)) }
        try {
            // Waits three seconds before killing the process; an interrupt only prints its stack
            // trace, and the kill still happens.
            Thread.sleep(3000)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        Process.killProcess(Process.myPid())
        System.exit(0)
    }

    class SilentCrashException(originalException: Throwable) : Exception("Silent Crash: " + originalException.message, originalException.cause)
}
