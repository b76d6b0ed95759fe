/*
 * Turns a module URI into a route for the web flow. It extracts the ci URI and that URI's offer
 * name, merges them into any fragment parameters the module URI already carries, and targets the
 * edit action in portrait mode, for either one person or everyone.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.web

import android.content.Context
import android.content.pm.ActivityInfo
import android.net.Uri
import android.text.TextUtils
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.flow.BaseFlowResolverDelegate

class WebFlowResolver(context: Context, config: ModuleConfig) : BaseFlowResolverDelegate(context, config) {
    override fun supportedOfferNames(): Set<String> {
        return emptySet<String>()
    }

    override fun resolveCiUri(moduleUri: Uri): Uri {
        val ciUri = ModuleResolver.getCiUri(moduleUri)
        val offerName: String? = BaseFlowResolverDelegate.Companion.getOfferName(ciUri)
        // Builds on the parameters already attached to moduleUri, so their other fields carry over
        // while the ci URI and offer name are overwritten. Full sync is asked only when the offer
        // name equals welcome_import, so a null offer name gives false.
        val parameters: WebFlowFragment.Parameters = WebFlowFragment.Parameters
            .buildUpon(ModuleUri.getParcelableArguments(moduleUri, WebFlowFragment.PARAMETERS) as WebFlowFragment.Parameters?)
            .withCiuri(ciUri)
            .withOfferName(offerName)
            .withFullSyncAsked(TextUtils.equals(offerName, OFFER_NAME_WELCOME_IMPORT))
            .build()
        val personUri = ModuleUri.performActionEdit()
            .withOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            .withParcelableArgument(WebFlowFragment.PARAMETERS, parameters)
        val personId: Long = getPersonLocalId(moduleUri, ciUri)
        // A local person id of 0 sends the route to everyone instead of to a single person.
        return if (personId == 0L) personUri.forEveryone().on("web_flow").build()!! else personUri.forPerson(personId).on(
            "web_flow"
        ).build()!!
    }
}

const val OFFER_NAME_WELCOME_IMPORT = "welcome_import"
