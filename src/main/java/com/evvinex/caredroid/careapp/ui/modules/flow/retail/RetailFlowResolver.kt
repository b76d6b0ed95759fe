/*
 * Resolves module URIs for the retail flow by reading the offer name from the ci URI. The two
 * vitamin offers are rewritten into a drugstore retail ci URI, built from the person and the UTM
 * source, medium and campaign of the incoming URI. Every other offer goes through the parent
 * FlowResolver's resolution. The companion builds the vitamins_core onboarding make-offer URI,
 * which resolveCiUri later rewrites this way.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.retail

import android.content.Context
import android.net.Uri

import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.drugstore.DrugstoreRetailFlowResolver
import com.evvinex.caredroid.careapp.ui.modules.flow.BaseFlowResolverDelegate
import com.evvinex.caredroid.careapp.ui.modules.flow.FlowResolver

class RetailFlowResolver(context: Context, config: ModuleConfig, flowType: Int) : FlowResolver(context, config) {

    companion object {
        fun generateOnboardingToVitaminsCoreUri(): Uri {
            return generateMakeOfferCiUri("vitamins_core", "onboarding", "onboarding_flow", "new_user_onboarding")
        }
    }

    override fun resolveCiUri(moduleUri: Uri): Uri {
        val ciUri = ModuleResolver.getCiUri(moduleUri)
        val flowType = BaseFlowResolverDelegate.getOfferName(ciUri)
        // Vitamin offers are redirected to the drugstore retail flow, keeping the UTM parameters
        if (flowType == "vitamins_core" || flowType == "vitamins_diabetes") {
            // Takes the person local id from the first delegate in mFlowResolvers, so that list
            // must hold at least one entry or indexing throws IndexOutOfBoundsException.
            val personLocalId = mFlowResolvers[0].getPersonLocalId(moduleUri, ciUri)
            val person = OrmLiteUtils.queryPersonById(personLocalId)
            val ciUriProperties = ModuleCiUri.getUtmProperties(ciUri)
            // UTM pairs become a map, where a repeated key keeps its last value and an absent key
            // reads back as null below.
            val utmValues = ciUriProperties.associate { it.first to it.second }
            val source = utmValues["utm_source"]
            val medium = utmValues["utm_medium"]
            val campaign = utmValues["utm_campaign"]

            // The inner drugstore URI carries the stored person's id, while the outer action is
            // addressed with the local id through forPerson; the inner URI is nested as a string.
            return ModuleUri.performActionCiUri(DrugstoreRetailFlowResolver.Companion.generateDrugstoreRetailCiuri(flowType, person.id, source, medium, campaign).toString())
                .forPerson(personLocalId)
                .build()
        }
        return super.resolveCiUri(moduleUri)
    }
}
