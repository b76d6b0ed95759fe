/*
 * View events for the two package type buttons; the presenter maps StripsClicked to true and
 * BottlesClicked to false.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.packingtype

import com.talmetec.amalia.core.ViewEvent

sealed class PharmacyPartnerPackageTypeViewEvent : ViewEvent {
    object StripsClicked : PharmacyPartnerPackageTypeViewEvent()
    object BottlesClicked : PharmacyPartnerPackageTypeViewEvent()
}
