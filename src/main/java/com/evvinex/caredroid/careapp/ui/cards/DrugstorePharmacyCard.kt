/*
 * Shows a drugstore pharmacy card that, when tapped, builds a pharmacy-partner offer URI with the
 * companion's tracking values and records an analytics event. It then asks the host callback to
 * perform that offer action tied to this card's own URI. The factory hands a new card and its URI
 * to setupInstance, and the tracking values can only be changed inside the class.
 */
package com.evvinex.caredroid.careapp.ui.cards

import android.net.Uri

import butterknife.OnClick

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.common.fragments.CardFragment
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.flow.FlowResolver

class DrugstorePharmacyCard : CardFragment() {
    override fun getCardLayout(): Int {
        return R.layout.card_drugstore_pharmacy
    }

    @OnClick
    fun onCardClicked() {
        // The three tracking values are read at click time, so any later change to them affects
        // every card tapped afterwards.
        val uri =
            FlowResolver.generateMakeOfferCiUri("pharmacy_partner", UTM_SOURCE, UTM_MEDIUM, UTM_CAMPAIGN)
        Analytics.builder()
                .itemViewed("Drugstore")
                .serviceOffer("Pharmacy").trackEvent()
        // The offer URI is passed as a string inside an action URI, and forPerson attaches the URI
        // the card was created with.
        mCallback.onModuleActionAsked(
            ModuleUri.performActionCiUri(uri.toString())
                    .forPerson(getUri())
                    .build()
        )
    }

    companion object {

        val TAG = DrugstorePharmacyCard::class.java.canonicalName

        var UTM_SOURCE = "drugstore_module"
            private set
        var UTM_MEDIUM = "app_module"
            private set
        var UTM_CAMPAIGN = ""
            private set

        @JvmStatic
        fun newInstance(uri: Uri): DrugstorePharmacyCard {
            val fragment = DrugstorePharmacyCard()
            return setupInstance(fragment, uri)
        }
    }
}
