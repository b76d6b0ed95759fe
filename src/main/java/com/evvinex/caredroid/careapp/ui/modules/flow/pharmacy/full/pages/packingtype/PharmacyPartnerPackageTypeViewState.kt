/*
 * States the presenter pushes: the preference known so far, which is null when unknown, and the
 * settings once a click has been handled.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.packingtype

import com.evvinex.caredroid.careapp.model.Settings
import com.talmetec.amalia.core.ViewState

sealed class PharmacyPartnerPackageTypeViewState : ViewState {
    class StripPreferenceDetermined(val stripsPreferred: Boolean?) : PharmacyPartnerPackageTypeViewState()
    class PreferenceValidated(val settings: Settings) : PharmacyPartnerPackageTypeViewState()
}
