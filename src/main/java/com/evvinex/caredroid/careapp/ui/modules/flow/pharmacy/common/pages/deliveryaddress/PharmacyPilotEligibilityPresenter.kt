/*
 * Checks whether a delivery address qualifies for a pharmacy pilot and reports the result as view
 * states. A CheckEligibility view event first pushes a checking state, then enqueues a GET request
 * with the address fields and pilot name as query parameters. The reply arrives later as an Otto
 * bus event. It is matched to this presenter by apiToken and a progress of 100, then mapped to
 * Eligible, NotEligible or EligibilityCheckFailed.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.pages.deliveryaddress

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.BasePersonCareDroidPresenter
import com.evvinex.caredroid.careapp.events.sync.ApiServiceEvent
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.PharmacyPilot
import com.evvinex.caredroid.careapp.model.PharmacyPilotEligibilityResponse
import com.evvinex.caredroid.careapp.service.api.PharmacyPilotEligibilityApi
import com.evvinex.caredroid.careapp.service.apiservice.ApiService
import com.evvinex.caredroid.careapp.ui.common.queryable.promotedPharmacy
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.PharmacyFlowAddress
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.SamsClubPharmacy
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.pages.deliveryaddress.PharmacyPilotEligibilityViewEvent.CheckEligibility
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.pages.deliveryaddress.PharmacyPilotEligibilityViewState.CheckingEligibility
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.pages.deliveryaddress.PharmacyPilotEligibilityViewState.EligibilityCheckFailed
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.pages.deliveryaddress.PharmacyPilotEligibilityViewState.Eligible
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.pages.deliveryaddress.PharmacyPilotEligibilityViewState.NotEligible
import com.squareup.otto.Subscribe
import com.talmetec.amalia.core.ViewEvent
import kotlinx.coroutines.launch

class PharmacyPilotEligibilityPresenter : BasePersonCareDroidPresenter(true) {

    override fun onPersonInitialized(person: Person) {
    }

    //  --------------------------------------------------------------------------------------------
    //  VIEW EVENT HANDLING
    //  --------------------------------------------------------------------------------------------

    private fun invokeEligibilityApiRequest(address: PharmacyFlowAddress, pilot: PharmacyPilot) {
        // The checking state is pushed before the request is built, so the view shows it at once.
        // Nothing is returned from here; the outcome reaches onPharmacyEligibilityApiEvent
        // instead.
        mainScope.launch {
            pushState(
                CheckingEligibility(
                    getString(R.string.pharmacy_pilot_eligibility_checking)
                )
            )
            val request = with(ApiService.generalApiGet<Any>()) {
                generalApiClass(PharmacyPilotEligibilityApi::class.java)
                // This reads currentPerson, so the person must be initialized before a
                // CheckEligibility event is sent.
                personLocalId(currentPerson.localId)
                // The token is echoed back in ApiServiceEvent.mToken and is what links a reply to
                // this request.
                token(apiToken)
                // linkedMapOf keeps the parameters in the order listed.
                queryParameters(linkedMapOf(
                    "address_line_1" to address.addressLine1,
                    "address_line_2" to address.addressLine2,
                    "city" to address.city,
                    "state" to address.state,
                    "postal_code" to address.zipcode,
                    "pharmacy" to pilot.name
                ))

                build()
            }
            request.enqueue(applicationContext)
        }
    }

    //  --------------------------------------------------------------------------------------------
    //  API HANDLING
    //  --------------------------------------------------------------------------------------------

    @JvmField
    val apiToken: Long = PharmacyPilotEligibilityPresenter::class.hashCode().toLong()

    /**
     * Generic arguments are erased, so Otto delivers every ApiServiceEvent here, including replies
     * to other requests; the token check below filters them out.
     */
    @Subscribe
    fun onPharmacyEligibilityApiEvent(event: ApiServiceEvent<PharmacyPilotEligibilityResponse?>) {
        // Only the final event, with progress 100, is acted on. The token is the hash of the class
        // reference, so every instance of this presenter shares it.
        if (event.mToken == apiToken && event.mProgress == 100) {
            val response = event.mApiResponse
            mainScope.launch {
                val promotedPharmacy = currentPerson.promotedPharmacy()
                // A null response counts as a failed check. All three states get the same flag:
                // true only when the person's promoted pharmacy equals the SamsClubPharmacy value,
                // otherwise false.
                if (response == null) {
                    pushState(EligibilityCheckFailed(promotedPharmacy == SamsClubPharmacy))
                } else {
                    if (response.eligible) {
                        pushState(Eligible(promotedPharmacy == SamsClubPharmacy))
                    } else {
                        pushState(NotEligible(promotedPharmacy == SamsClubPharmacy))
                    }
                }
            }
        }
    }

    /**
     * Only CheckEligibility is handled; any other view event is ignored.
     */
    override fun onViewEvent(event: ViewEvent) {
        when (event) {
            is CheckEligibility -> {
                invokeEligibilityApiRequest(event.address, event.pilot)
            }
        }
    }
}
