/*
 * Describes the four display states of the medication progress indicator as a sealed hierarchy, so
 * a when over them can cover every case; only Error also carries footer text and an icon resource.
 */
package com.evvinex.caredroid.careapp.ui.cards.medicationscanstatus

import androidx.annotation.DrawableRes

import com.talmetec.amalia.core.ViewState

sealed class MedicationProgressIndicationState : ViewState {
    class Uploading(val headerText: String) : MedicationProgressIndicationState()
    class Processing(val headerText: String) : MedicationProgressIndicationState()
    class Complete(val headerText: String) : MedicationProgressIndicationState()
    class Error(val headerText: String,
                val footerText: String,
                @DrawableRes val errorIcon: Int) : MedicationProgressIndicationState()
}
