/*
 * Declares the retail_flow module: its name, the default theme from the CareDroidTheme singleton,
 * no analytics type, the content types it syncs, and the URIs it routes. bindUris walks
 * SUPPORTED_URIS and registers one RetailFlowResolver per URI, each built with mContext, this
 * config and that URI's integer value from the map.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.retail

import android.content.Context

import com.evvinex.caredroid.CareDroidTheme
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiuriMatcher
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig

/**
 * Definition of the RetailFlow Module
 */
class Config : ModuleConfig {

    constructor(context: Context) : super(context)

    override fun getName() = "retail_flow"

    override fun getTheme(): CareDroidTheme.Theme? = CareDroidTheme.getInstance().defaultTheme

    override fun getAnalyticsType() = null

    override fun getSyncContentTypes() = arrayOf(48, 51, 10)

    /**
     * mapOf keeps insertion order, so the URIs reach the matcher in the order they are declared in
     * SUPPORTED_URIS.
     */
    override fun bindUris(matcher: ModuleCiuriMatcher) {
        // Register all uris we handle
        SUPPORTED_URIS.forEach { (supportedUri, systemTimelineEntry) ->
            matcher.addURI(supportedUri, RetailFlowResolver(mContext, this, systemTimelineEntry))
        }
    }

    companion object {
        val CIURI_MAKE_OFFER_VITAMINS_CORE = ModuleCiUri.newBuilder()
                .segment("make_offer")
                .segment("vitamins_core")
                .build()

        /**
         * Built from the people and webflows segments with a '*' segment between them, plus a name
         * parameter of vitamins_core; the diabetes webflow URI below has the same shape.
         */
        val CIURI_WEBFLOW_VITAMINS_CORE = ModuleCiUri.newBuilder()
                .segment("people")
                .segment("*")
                .segment("webflows")
                .withParameter("name", "vitamins_core")
                .build()

        val CIURI_MAKE_OFFER_VITAMINS_DIABETES = ModuleCiUri.newBuilder()
                .segment("make_offer")
                .segment("vitamins_diabetes")
                .build()

        val CIURI_WEBFLOW_VITAMINS_DIABETES = ModuleCiUri.newBuilder()
                .segment("people")
                .segment("*")
                .segment("webflows")
                .withParameter("name", "vitamins_diabetes")
                .build()

        /**
         * Make-offer URIs map to 0 and webflow URIs map to 1, and that value becomes the
         * resolver's systemTimelineEntry argument. The core and diabetes variants differ only in
         * their last segment or name parameter.
         */
        val SUPPORTED_URIS = mapOf(
                Pair(CIURI_MAKE_OFFER_VITAMINS_CORE, 0),
                Pair(CIURI_WEBFLOW_VITAMINS_CORE, 1),
                Pair(CIURI_MAKE_OFFER_VITAMINS_DIABETES, 0),
                Pair(CIURI_WEBFLOW_VITAMINS_DIABETES, 1)
        )

    }
}
