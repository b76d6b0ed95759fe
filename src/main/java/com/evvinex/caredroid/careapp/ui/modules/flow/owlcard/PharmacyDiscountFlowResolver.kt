/*
 * Resolves the offer CI URI whose segments are "make_offer" then "pharmacy_discount" into a module
 * edit action that opens the pharmacy discount flow. resolveCiUri first runs a silent category
 * update on pharmacy contacts, and only then reads the person id. It builds an edit URI that
 * carries the original CI URI as the "ciuri" argument, locks portrait orientation and targets
 * "pharmacy_discount_flow", the module name the flow fragment closes on. preResolveCiUri always
 * returns false, and postResolveCiUri does nothing.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.owlcard

import android.content.Context
import android.content.pm.ActivityInfo
import android.net.Uri
import com.evvinex.caredroid.careapp.model.Contact
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri

class PharmacyDiscountFlowResolver(context: Context, moduleConfig: ModuleConfig) : ModuleResolver(context, moduleConfig) {

    override fun preResolveCiUri(baseActivity: BaseActivity, moduleUri: Uri): Boolean {
        return false
    }

    @Throws(Exception::class)
    override fun resolveCiUri(moduleUri: Uri): Uri {
        // Runs on every resolve, before the person id is read and the URI is built; an exception
        // here is passed on through the declared throws.
        Contact.updateCategoryForPharmacyContactsSilently()

        // Falls back to a default person id when the module URI names none.
        val personLocalId = getPersonLocalIdOrDefault(moduleUri)
        return ModuleUri
            .performActionEdit()
            .withParcelableArgument("ciuri", ModuleResolver.getCiUri(moduleUri))
            .withOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            .forPerson(personLocalId)
            .on("pharmacy_discount_flow")
            .build()
    }

    override fun postResolveCiUri(baseActivity: BaseActivity, ciUri: Uri, moduleUri: Uri, result: ModuleResolver.Result) {}

    companion object {

        private val TAG = PharmacyDiscountFlowResolver::class.java.simpleName
        const val CIURI_MAKE_OFFER = "make_offer"
        const val CIURI_PHARMACY_DISCOUNT = "pharmacy_discount"
        /**
         * Segment order matters: "make_offer" first, then "pharmacy_discount".
         */
        val CIURI = ModuleCiUri.newBuilder()
            .segment(CIURI_MAKE_OFFER)
            .segment(CIURI_PHARMACY_DISCOUNT)
            .build()
    }
}
