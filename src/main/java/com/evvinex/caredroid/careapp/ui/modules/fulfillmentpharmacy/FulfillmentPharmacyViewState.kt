/*
 * Closed set of states that the fulfillment pharmacy presenter can push. There is one class for
 * each pharmacy type, each carrying the matched pharmacy, plus None for when no pharmacy applies.
 */
package com.evvinex.caredroid.careapp.ui.modules.fulfillmentpharmacy

import com.evvinex.caredroid.careapp.model.FulfillmentPharmacy
import com.talmetec.amalia.core.ViewState

//##################################################################################################
//# CLASS: FulfillmentPharmacyViewState
//##################################################################################################
sealed class FulfillmentPharmacyViewState : ViewState {

    /**
     * These are plain classes rather than data classes, so two states compare equal only when they
     * are the same instance.
     */
    class HumanaFulfillment(
            val fulfillmentPharmacy: FulfillmentPharmacy
    ) : FulfillmentPharmacyViewState()

    class EvviNexFulfillment(
            val fulfillmentPharmacy: FulfillmentPharmacy
    ) : FulfillmentPharmacyViewState()

    class SamsFulfillment(
            val fulfillmentPharmacy: FulfillmentPharmacy
    ) : FulfillmentPharmacyViewState()

    object None : FulfillmentPharmacyViewState()
}
