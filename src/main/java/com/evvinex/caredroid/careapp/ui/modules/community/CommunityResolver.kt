/*
 * Resolves community CI links to a module URI that opens the community view modally for the
 * current person. The resolver does no pre-resolution work and has no post-resolution step.
 * COMMUNITY_URI is the CI URI built from the community segment.
 */
package com.evvinex.caredroid.careapp.ui.modules.community

import android.content.Context
import android.net.Uri
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri

/**
 * [CommunityResolver] for community feature
 */
class CommunityResolver(appContext: Context, config: Config) : ModuleResolver(appContext, config) {
    /**
     * The source is copied from the incoming URI, falling back to "CIURL" when getSource returns
     * null.
     */
    override fun resolveCiUri(ciUri: Uri?): Uri = ModuleUri.performActionView()
            .withSource(ModuleUri.getSource(ciUri) ?: "CIURL")
            .modal()
            .forPerson(currentPersonLocalId)
            .on("community")
            .build()

    /**
     * Always false.
     */
    override fun preResolveCiUri(activity: BaseActivity?, ciUri: Uri?): Boolean = false

    override fun postResolveCiUri(baseActivity: BaseActivity, moduleUri: Uri, ciUri: Uri, result: Result) {
    }

    companion object {
        /**
         * Exposed to Java as a static field rather than through a getter.
         */
        @JvmField
        val COMMUNITY_URI: Uri = ModuleCiUri.newBuilder().segment("community").build()
    }
}
