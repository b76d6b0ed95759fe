package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.humana

import com.evvinex.caredroid.CareDroidBugReport

/**
 * Runs the block and reports any exception it throws instead of letting it escape; returns that
 * exception, or null when the block finished. Inline, so the block may suspend when called from a
 * coroutine.
 */
internal inline fun noThrow(block: () -> Unit): Exception? {
    try {
        block()
    } catch (e: Exception) {
        CareDroidBugReport.report(e)
        return e
    }
    return null
}

/**
 * Runs the action with the exception noThrow caught, if there was one.
 */
internal inline fun Exception?.onFailCrash(action: (Exception) -> Unit) {
    if (this != null) {
        action(this)
    }
}
