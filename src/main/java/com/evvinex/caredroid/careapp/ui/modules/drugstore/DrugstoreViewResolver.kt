/*
 * Resolves drugstore module URIs that match the segments people, *, drugstore. When it builds the
 * module URI, it adds launch_retail set to true and the originating source URI as a string.
 */
package com.evvinex.caredroid.careapp.ui.modules.drugstore

import android.content.Context
import android.net.Uri

import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.SimpleModuleViewResolver

class DrugstoreViewResolver internal constructor(
        appContext: Context,
        config: Config
) : SimpleModuleViewResolver(appContext, config) {

    override fun onModuleUriBuildUpon(moduleUri: ModuleUri, sourceCiuri: Uri) = with(moduleUri) {
        withBooleanArgument(DrugstoreViewFragment.Parameters.LAUNCH_RETAIL, true)
                .withStringArgument(DrugstoreViewFragment.Parameters.SOURCE_CIURI, sourceCiuri.toString())
        // The block ends in Unit, so the override returns nothing rather than the result of the
        // builder chain.
        Unit
    }

    companion object {
        @JvmField
        val DRUGSTORE_URI: Uri = ModuleCiUri.newBuilder().segment("people").segment("*").segment("drugstore").build()
    }
}
