package com.evvinex.caredroid.careapp.ui.modules.fulfillmentpharmacy

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.model.FulfillmentPharmacy

/**
 * Gives a partner label for analytics; types other than Humana and Sam's Club yield null.
 */
val FulfillmentPharmacy.analyticsPartner: String?
    get() {
        return when(this.type) {
            FulfillmentPharmacy.Types.HUMANA -> "Humana"
            FulfillmentPharmacy.Types.SAMS_CLUB -> "Sams"
            else -> null
        }
    }

/**
 * Returns a string resource id, not a URI, and throws IllegalStateException for any type other
 * than Humana or Sam's Club, including EvviNex.
 */
val FulfillmentPharmacy.phoneNumberUri: Int
    get() {
        return when(this.type) {
            FulfillmentPharmacy.Types.HUMANA -> R.string.humana_pharmacy_phone_uri
            FulfillmentPharmacy.Types.SAMS_CLUB -> R.string.sams_pharmacy_phone_uri
            else -> throw IllegalStateException("Fulfillment pharmacy has no known phone uri")
        }
    }
