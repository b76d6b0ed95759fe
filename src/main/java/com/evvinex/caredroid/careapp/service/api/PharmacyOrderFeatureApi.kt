/*
 * Binds the shared features API to the feature named "pharmacy_order".
 */
package com.evvinex.caredroid.careapp.service.api

import com.evvinex.caredroid.careapp.service.api.base.BaseFeaturesApi

class PharmacyOrderFeatureApi : BaseFeaturesApi() {

    override val featureName: String = "pharmacy_order"

}
