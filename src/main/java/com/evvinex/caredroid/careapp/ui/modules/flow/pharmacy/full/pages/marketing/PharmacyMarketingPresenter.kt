/*
 * Chooses marketing page details for the given pharmacy once the person is known and pushes them
 * to the view. It then handles the user's answer: opting in confirms at once, while opting out
 * runs person updates on the IO pool before confirming on the UI dispatcher.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.marketing

import com.evvinex.caredroid.careapp.amalia.BasePersonCareDroidPresenter
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.EvviNexPharmacy
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.HumanaPharmacy
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.Pharmacy
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.SamsClubPharmacy
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.base.ReconfigurationReason
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.marketing.details.EvviNexMarketingPageDetails
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.marketing.details.HumanaMarketingPageDetails
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.marketing.details.MarketingPageDetails
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.marketing.details.SamsMarketingPageDetails
import com.evvinex.caredroid.careapp.ui.modules.insurance.humana.setNotHumanaUser
import com.evvinex.caredroid.ktx.IO_POOL_DISPATCHER
import com.evvinex.caredroid.ktx.UI_DISPATCHER
import com.talmetec.amalia.core.ViewEvent

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PharmacyMarketingPresenter(val pharmacy: Pharmacy) : BasePersonCareDroidPresenter() {

    private lateinit var pharmacyPageDetails: MarketingPageDetails

    /**
     * Only HumanaPharmacy supports opting out; any other pharmacy throws IllegalStateException
     * right away, on the caller's thread.
     */
    private fun optOutOfCurrentProvider() {
        when (this.pharmacy) {
            is HumanaPharmacy -> {
                // A new scope on the IO pool runs the two person updates in order, and the
                // confirmation is pushed only after both have returned.
                CoroutineScope(IO_POOL_DISPATCHER).launch {
                    currentPerson.setNotHumanaUser("pharmacy_order_app")
                    syncContentTypes(62)
                    // pushState is switched back to UI_DISPATCHER so that the view is rendered on
                    // the UI thread.
                    withContext(UI_DISPATCHER) { pushState(MarketingViewState.OptOutConfirmed(ReconfigurationReason.OptOutOfInsuranceProvider)) }
                }
            }
            else -> {
                throw IllegalStateException("Should only be called for Humana pharmacy")
            }
        }
    }

    override fun onPersonInitialized(person: Person) {
        // The when is used as a value without an else, so these three subtypes cover every
        // Pharmacy; EvviNexMarketingPageDetails alone is built without the person.
        val pageDetails = when(pharmacy) {
            is HumanaPharmacy -> HumanaMarketingPageDetails(applicationContext, person)
            is SamsClubPharmacy -> SamsMarketingPageDetails(applicationContext, person)
            is EvviNexPharmacy -> EvviNexMarketingPageDetails(applicationContext)
        }
        pharmacyPageDetails = pageDetails
        pushState(MarketingViewState.PageDetailsLoaded(pharmacyPageDetails))
    }

    /**
     * OptIn needs no work and is confirmed at once, while OptOut may first finish background work
     * or throw.
     */
    override fun onViewEvent(event: ViewEvent) {
        when (event) {
            is MarketingViewEvent.OptIn -> {
                pushState(MarketingViewState.OptInConfirmed)
            }
            is MarketingViewEvent.OptOut -> {
                optOutOfCurrentProvider()
            }
        }
    }
}
