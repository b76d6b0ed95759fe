/*
 * Screen states for the print view: either the loaded samples together with a CSV file path, or no
 * samples found.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.share

import com.evvinex.caredroid.careapp.model.Sample
import com.talmetec.amalia.core.ViewState

sealed class TrackingPrintViewState : ViewState {

    class SamplesLoaded(
            val samples: List<Sample>,
            val csvPath: String
    ) : TrackingPrintViewState()

    object NoSamplesFound : TrackingPrintViewState()
}
