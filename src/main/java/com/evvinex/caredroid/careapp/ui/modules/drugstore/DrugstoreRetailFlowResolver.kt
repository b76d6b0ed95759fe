/*
 * Turns a drugstore retail module URI into a native order flow. resolveCiUri pulls out the ci URI,
 * makes sure the named product is in the locally stored Drugstore (calling the API once to refresh
 * it if not), and then lets the base class build the order URI. buildOrderFlowParameters later
 * reads the same stored Drugstore to mark whether the order is already subscribed to that
 * product's SKU. The companion builds URIs in the people/<person>/drugstore/<name> shape.
 */
package com.evvinex.caredroid.careapp.ui.modules.drugstore

import android.content.Context
import android.net.Uri

import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils
import com.evvinex.caredroid.careapp.controller.SessionController
import com.evvinex.caredroid.careapp.model.Drugstore
import com.evvinex.caredroid.careapp.model.Order
import com.evvinex.caredroid.careapp.service.api.DrugstoreApi
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver
import com.evvinex.caredroid.careapp.ui.modules.flow.FlowResolver
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.OrderFlowParameters

class DrugstoreRetailFlowResolver(context: Context, config: ModuleConfig)
    : FlowResolver(context, config) {

    @Throws(Exception::class)
    override fun resolveCiUri(moduleUri: Uri): Uri {
        val ciUri = ModuleResolver.getCiUri(moduleUri)
        val offerName = getCiurlName(ciUri)
        // This check must run before the URI is built: it throws IllegalStateException if the
        // product is still missing after one refresh, so no order URI is made for an unknown
        // product.
        ensureProductExists(ciUri, moduleUri)
        return super.buildNativeOrderUri(moduleUri, ciUri, offerName)
    }

    private fun ensureProductExists(ciUri: Uri, moduleUri: Uri) {
        val ciurlName = getCiurlName(ciUri)
        val drugstore = drugstore(moduleUri)
        // A missing Drugstore row and a Drugstore without this product both take the refresh path.
        if (drugstore?.getProduct(ciurlName) == null) {
            val session = SessionController.getInstance().get()
            // This will update the database
            DrugstoreApi().get(mAppContext, session, null, getPerson(ciUri))
            // We will check one more time
            val updatedDrugstore = drugstore(moduleUri)
            // The Drugstore is read again because the earlier value was loaded before the API call
            // wrote to the database.
            if (updatedDrugstore == null || updatedDrugstore.getProduct(ciurlName) == null) {
                throw IllegalStateException("No product found for ciurl name: $ciurlName")
            }
        }
    }

    override fun buildOrderFlowParameters(order: Order, ciuri: Uri, moduleUri: Uri): OrderFlowParameters.Builder {
        val ciurlName = getCiurlName(ciuri)
        // This relies on ensureProductExists having already found the drugstore and product;
        // without that, either !! throws NullPointerException.
        val drugstore = drugstore(moduleUri)!!
        val product = drugstore.getProduct(ciurlName)
        // The result is true only when the product's sku appears in order.currentlySubscribedSkus,
        // for example sku "A" against the set ["A", "B"].
        val isExistingSubscriber = order.currentlySubscribedSkus.contains(product!!.sku)

        return super.buildOrderFlowParameters(order, ciuri, moduleUri)
                .ciurlName(ciurlName)
                .existingSubscriber(isExistingSubscriber)
    }

    /**
     * The offer name is ignored, so every offer maps to the same flow module.
     */
    override fun resolveFlowModule(nativeOfferName: String): String = "retail_flow"
    ///////////////////////////////////////////////////////////////////////////
    // Accessors
    ///////////////////////////////////////////////////////////////////////////

    private fun drugstore(moduleUri: Uri): Drugstore? =
            OrmLiteUtils.queryById(Drugstore::class.java, "person_local_id",
                    getPersonLocalIdOrDefault(moduleUri))

    /**
     * This takes path segment index 2 and throws IndexOutOfBoundsException when the URI has fewer
     * than three segments.
     */
    fun getCiurlName(ciUri: Uri): String = ciUri.pathSegments[2]

    ///////////////////////////////////////////////////////////////////////////
    // Companion Object
    ///////////////////////////////////////////////////////////////////////////

    companion object {
        /**
         * The wildcard segments match any person and any name.
         */
        @JvmField
        val DRUGSTORE_RETAIL_URI: Uri =
                ModuleCiUri.newBuilder()
                        .segment("people")
                        .segment("*")
                        .segment("drugstore")
                        .segment("*")
                        .build()

        /**
         * This overload always uses "cur" as the person segment.
         */
        @JvmStatic
        fun generateDrugstoreRetailCiuri(
                ciurlName: String,
                utmSource: String,
                utmMedium: String,
                utmCampaign: String
        ): Uri = generateDrugstoreRetailCiuri(ciurlName, "cur", utmSource, utmMedium, utmCampaign)

        @JvmStatic
        fun generateDrugstoreRetailCiuri(
                ciurlName: String,
                personId: String,
                utmSource: String?,
                utmMedium: String?,
                utmCampaign: String?
        ): Uri {
            // The segment order here matches the DRUGSTORE_RETAIL_URI pattern.
            return ModuleCiUri.newBuilder()
                    .segment("people")
                    .segment(personId)
                    .segment("drugstore")
                    .segment(ciurlName)
                    .withParameter("utm_source", utmSource)
                    .withParameter("utm_medium", utmMedium)
                    .withParameter("utm_campaign", utmCampaign)
                    .build()
        }
    }
}
