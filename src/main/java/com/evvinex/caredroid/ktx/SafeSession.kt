package com.evvinex.caredroid.ktx

import com.evvinex.caredroid.careapp.controller.SessionController

/**
 * Runs the block only while holding the lock on the active session (released afterwards); without
 * an active session or the lock nothing runs and the result is empty. What the block threw comes
 * back as the result's exception.
 */
fun runWithSafeSessionCheck(source: String = "SafeSessionCheck", block: () -> Unit): CallContinuation<Unit> {
    val controller = SessionController.getInstance()
    if (!controller.isSessionActive() || !controller.lockSession(source)) {
        return CallContinuation()
    }
    return try {
        block()
        CallContinuation(data = Unit)
    } catch (e: Exception) {
        whenLoggable("CZDb", "Caught exception in runWithSafeSessionCheck() - $e")
        CallContinuation(exception = e)
    } finally {
        SessionController.getInstance().unlockSession()
    }
}
