/*
 * Bundles a member card with the session and scan ids of its front and back images. At
 * construction it resolves cached image files when a pending scan session id is set, and it
 * reports whether the card comes from a stored card, cached scans or nothing.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.membercard

import android.content.Context
import com.evvinex.caredroid.ktx.isPresent
import com.evvinex.caredroid.careapp.model.Card
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanCache
import java.io.File

data class CardSession(
    val card: Card? = null,
    val backSessionId: String?,
    val backScanId: String?,
    val frontSessionId: String?,
    val frontScanId: String?,
    val pendingScanSessionId: String?,
    val context: Context
) {
    /**
     * Stays null unless pendingScanSessionId is non-null and both front ids pass isPresent; the
     * same holds for backFile with the back ids.
     */
    var frontFile: File? = null
    var backFile: File? = null

    enum class CardSource {
        CARD,
        TEMP_FILE,
        NONE
    }

    init {
        val scanCache = ScanCache.get(context)
        if (pendingScanSessionId != null) {
            if (frontSessionId.isPresent() && frontScanId.isPresent()) {
                frontFile = scanCache.getImageFile(frontSessionId, frontScanId)
            }
            if (backSessionId.isPresent() && backScanId.isPresent()) {
                backFile = scanCache.getImageFile(backSessionId, backScanId)
            }
        }
    }

    val cardSource: CardSource
        get() {
            // A non-null card takes priority even when all four ids are set.
            if (card != null) {
                return CardSource.CARD
            } else {
                // Requires only that all four ids are non-null; unlike init, this neither applies
                // isPresent nor looks at pendingScanSessionId.
                val isBackTempCardValid = listOf(
                    backSessionId,
                    backScanId,
                    frontScanId,
                    frontSessionId
                ).filterNotNull().size == 4
                return if (isBackTempCardValid) CardSource.TEMP_FILE else CardSource.NONE
            }
        }
}
