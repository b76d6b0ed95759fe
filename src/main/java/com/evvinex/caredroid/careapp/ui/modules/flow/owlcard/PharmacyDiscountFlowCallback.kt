/*
 * Declares the contract a host fragment implements so flow pages can share model data, ask to
 * exit, submit entered details and log offer analytics. Every method except getUri has a default
 * body, so hosts override only what they need.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.owlcard

import android.net.Uri
import com.evvinex.caredroid.careapp.model.Contact
import com.evvinex.caredroid.careapp.model.Dossier
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.Settings
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri

interface PharmacyDiscountFlowCallback {

    fun getUri(): Uri
    var person: Person?
    var dossier: Dossier?
    var settings: Settings?
    var contact: Contact?
    var pharmacyContact: Contact?

    fun exitAsked() {}
    fun exitAsked(uri: Uri?) {}

    fun submit(firstName: String, lastName: String, dob: String?, zip: String?, bin: String?) {}

    /**
     * A null page skips tracking entirely. Each call without customProperties gets a fresh empty
     * map.
     */
    fun trackOfferInteraction(page: String?, action: String, customProperties: Map<String, Any> = mutableMapOf()) {
        if (page != null) {
            val event = Analytics.Event.builder()
                .offerInteration()
                .page(page)
                .action(action)
                .offerType("Pharmacy discount")
                .offerName("pharmacy_discount")
                .customProperties(customProperties)
            // Attach UTM parameters carried by the originating ciuri, if any
            ModuleUri.getParcelableArguments<Uri>(getUri(), "ciuri")?.let {
                // Each UTM pair is added to the event as a custom property.
                for (utmProperty in ModuleCiUri.getUtmProperties(it as Uri)) {
                    event.customProperty(utmProperty.first, utmProperty.second)
                }
            }
            // The event is sent only after the UTM properties are attached, so they are part of
            // it.
            event.trackEvent()
        }
    }
}
