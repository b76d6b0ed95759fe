/*
 * Singleton provider for cards that no provider recognized. It carries null metadata, and both
 * detect() and extract() throw IllegalStateException, so callers must not invoke them.
 */
package com.evvinex.caredroid.careapp.ui.modules.insurance.ocr.providers

import com.evvinex.caredroid.careapp.ui.modules.insurance.ocr.OcrProvider

object InvalidOcrProvider : OcrProvider(null) {
    override fun providerDebugName(): String = "Invalid"

    override fun detect(): Boolean {
        throw IllegalStateException("Can't detect: unrecognized provider")
    }

    override fun extract() {
        throw IllegalStateException("Can't extract: unrecognized provider")
    }
}
