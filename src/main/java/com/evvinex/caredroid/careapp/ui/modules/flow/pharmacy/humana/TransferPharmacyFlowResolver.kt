/*
 * Turns a module URI for the transfer pharmacy offer into an edit action on the transfer flow for
 * the same person. The original ci URI travels along as the "ciuri" argument, from which the flow
 * fragment reads UTM properties for analytics. The pre- and post-resolution hooks do nothing, and
 * the resolver supports exactly one offer name.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.humana

import android.content.Context
import android.net.Uri
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.flow.BaseFlowResolverDelegate

/**
 * Resolver delegate for the transfer pharmacy flow.
 */
class TransferPharmacyFlowResolver(context: Context, config: ModuleConfig) : BaseFlowResolverDelegate(context, config) {

    override fun postResolveCiUri(baseActivity: BaseActivity, moduleUri: Uri, ciUri: Uri, res: ModuleResolver.Result) {
    }

    override fun preResolveCiUri(baseActivity: BaseActivity, moduleUri: Uri): Boolean {
        return false
    }

    @Throws(Exception::class)
    override fun resolveCiUri(moduleUri: Uri): Uri {
        // Wraps the ci URI taken from moduleUri in an edit action aimed at the flow name, keeping
        // the person from moduleUri.
        return ModuleUri.performActionEdit()
                .withParcelableArgument("ciuri", ModuleResolver.getCiUri(moduleUri))
                .forPerson(moduleUri)
                .on(EDIT_ON_MODULE_NAME_FLOW)
                .build()
    }

    /**
     * This is the only offer name this delegate declares support for.
     */
    override fun supportedOfferNames(): Set<String> {
        return setOf(OFFER_NAME_PHARMACY_TRANSFER)
    }

    companion object {
        /**
         * Offer name for transfer pharmacy humana offer.
         */
        const val OFFER_NAME_PHARMACY_TRANSFER = "transfer_pharmacy_humana"
        /**
         * Name of the edit on.
         */
        private const val EDIT_ON_MODULE_NAME_FLOW = "transfer_pharmacy_flow"
    }
}
