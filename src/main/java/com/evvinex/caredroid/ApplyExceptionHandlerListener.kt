/*
 * Handles uncaught exceptions by walking the cause chain for an IncompatibleClassChangeError. When
 * one is found and PlatformUtils.isDeviceSamsung() returns true, the process ends silently. Every
 * other case goes to CareDroidExceptionHandler.processErrorWithFallback.
 */
package com.evvinex.caredroid

import com.evvinex.caredroid.ktx.whenLoggable

import com.evvinex.caredroid.careapp.utils.PlatformUtils

object ApplyExceptionHandlerListener  : Thread.UncaughtExceptionHandler {
    override fun uncaughtException(t: Thread, e: Throwable) {
        val throwableChain = ArrayList<Throwable>()
        var throwable: Throwable? = e

        val isIncompatibleClassChangeError = findIncompatibleClassChangeError(throwableChain, throwable)

        if (isIncompatibleClassChangeError) {
            whenLoggable("CZCrash", "CZCrash", "processIncompatibleClassChangeError()")
            if (PlatformUtils.isDeviceSamsung()) {
                // Passing null skips the silent-crash bug report.
                CareDroidExceptionHandler.crashSilently(null)
            } else {
                CareDroidExceptionHandler.processErrorWithFallback(t, e)
            }
        } else {
            CareDroidExceptionHandler.processErrorWithFallback(t, e)
        }
    }

    private fun findIncompatibleClassChangeError(
        throwableChain: ArrayList<Throwable>,
        throwable: Throwable?,
    ): Boolean {
        var throwable1 = throwable
        while (true) {
            if (throwable1 == null) return false
            // The visited list ends the walk on a cyclic cause chain: for A caused by B caused by
            // A, the walk stops at the second A instead of looping.
            if (throwableChain.contains(throwable1)) return false
            throwableChain.add(throwable1)

            if (throwable1 is IncompatibleClassChangeError) {
                return true
            }
            throwable1 = throwable1.cause
        }
    }
}
