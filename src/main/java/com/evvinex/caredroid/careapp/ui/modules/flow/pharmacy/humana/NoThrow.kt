package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.humana

import com.evvinex.caredroid.CareDroidBugReport

/**
 * Runs the block and reports any exception it throws instead of letting it escape. Inline, so the
 * block may suspend when called from a coroutine.
 */
internal inline fun noThrow(block: () -> Unit) {
    try {
        block()
    } catch (e: Exception) {
        CareDroidBugReport.report(e)
    }
}
