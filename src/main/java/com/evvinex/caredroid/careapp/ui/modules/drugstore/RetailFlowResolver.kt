/*
 * Routes offers named vitamins_core, vitamins_diabetes or retail to the drugstore module. It opens
 * the module modally for the person taken from the incoming URI, with launch_retail set to true.
 */
package com.evvinex.caredroid.careapp.ui.modules.drugstore

import android.content.Context
import android.net.Uri

import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.flow.BaseFlowResolverDelegate

class RetailFlowResolver internal constructor(context: Context, config: ModuleConfig) : BaseFlowResolverDelegate(context, config) {


    override fun supportedOfferNames(): Set<String> = setOf("vitamins_core", "vitamins_diabetes", "retail")

    override fun resolveCiUri(moduleUri: Uri): Uri {
        // The source CI URI is kept as a string argument, so for a module URI whose CI URI is X,
        // the result carries source_ciuri equal to X.toString().
        val ciUri = ModuleResolver.getCiUri(moduleUri)
        return ModuleUri.performActionView()
                .withBooleanArgument(DrugstoreViewFragment.Parameters.LAUNCH_RETAIL, true)
                .withStringArgument(DrugstoreViewFragment.Parameters.SOURCE_CIURI, ciUri.toString())
                .modal()
                .forPerson(getPersonLocalId(moduleUri, ciUri)).on("drugstore").build()
    }
}
