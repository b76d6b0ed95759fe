/*
 * Defines the page's states. DataLoaded is the only one, and any of its three strings is null when
 * no medication has that value.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.pages.prescriberinfo

import com.evvinex.caredroid.careapp.model.Person
import com.talmetec.amalia.core.ViewState

sealed class SelfServicePharmacyContactViewState : ViewState {

    class DataLoaded(val person: Person, val pharmacyName: String?, val pharmacyPhone: String?, val prescriberName: String?) : SelfServicePharmacyContactViewState()

}
