/*
 * Resolves URIs for the payment offer. preResolveCiUri takes the activity. When offline it shows a
 * toast and returns true. When online it shows a progress dialog and returns false. resolveCiUri
 * blocks while a background task looks up the person's latest payment info, then builds an edit
 * URI on the payment screen that carries the incoming ci URI.
 */
package com.evvinex.caredroid.careapp.ui.modules.payment

import android.content.Context
import android.net.Uri

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.controller.NetworkController
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.flow.BaseFlowResolverDelegate

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import com.evvinex.caredroid.ktx.longToast

/**
 * Handles Payment Module URIs
 */
class PaymentResolver(context: Context,
                      config: ModuleConfig) : BaseFlowResolverDelegate(context, config) {

    /**
     * OFFER_NAME_PAYMENT is the only offer name this resolver reports through supportedOfferNames.
     */
    companion object {
        /** The offer name for payment module.  */
        @JvmStatic
        val OFFER_NAME_PAYMENT = "payment_1"

    }

    /**
     * Checks connectivity before resolving; only the online branch shows the progress dialog.
     */
    override fun preResolveCiUri(baseActivity: BaseActivity, moduleUri: Uri): Boolean {
        val networkController = NetworkController.getInstance()
        val isOnline = networkController.isOnline()
        if (!isOnline) {
            baseActivity.longToast(textRes = R.string.error_check_internet)
            return true
        } else {
            baseActivity.showProgressDialog(false, mAppContext.getString(R.string.module_payment_checking_payment_on_file))
            return false
        }
    }

    override fun resolveCiUri(moduleUri: Uri): Uri {
        val personLocalId = getPersonLocalIdOrDefault(moduleUri)
        // runBlocking holds the calling thread until the lookup finishes or 10000 ms pass, and the
        // result is discarded. The lookup runs in its own IO scope, so a timeout ends only the
        // wait and not the lookup.
        runBlocking {
            val lookup = CoroutineScope(Dispatchers.IO).async {
                personLocalId.retrieveLatestPaymentInfo(mAppContext)
            }
            withTimeoutOrNull(10000) {
                lookup.await()
            }
        }
        // The returned URI is the same whether the lookup completed or timed out.
        return ModuleUri.performActionEdit()
                .withParcelableArgument("ciuri", ModuleResolver.getCiUri(moduleUri))
                .withOrientation(1)
                .forPerson(personLocalId)
                .on("payment")
                .build()
    }

    override fun supportedOfferNames(): Set<String> {
        return setOf(OFFER_NAME_PAYMENT)
    }
}
