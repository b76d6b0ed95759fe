/*
 * Base for flow module resolvers that sort a ci uri into make_offer or webflow, then read an offer
 * name and a person local id from it. The progress dialog opened before resolving is closed after
 * resolving, so the two hooks work as a pair around each resolution. The person lookup tries the
 * uris first and then falls back to settings and the session, yielding 0 when nothing is found.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow

import android.content.Context
import android.net.Uri
import android.text.TextUtils

import com.evvinex.caredroid.CareDroidBugReport
import com.evvinex.caredroid.CareDroidException
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils
import com.evvinex.caredroid.careapp.controller.SessionController
import com.evvinex.caredroid.careapp.controller.SettingsController
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri

abstract class BaseFlowResolverDelegate(context: Context, config: ModuleConfig) : ModuleResolver(context, config) {

    /**
     * Returns 0 when no person comes from the uris, settings or session, so callers must treat 0
     * as an unregistered person. For a make_offer ci uri, the id comes from the module uri only
     * when that is a people uri.
     */
    fun getPersonLocalId(moduleUri: Uri, ciUri: Uri): Long {
        val ciUriType = getCiUriType(ciUri)
        var personLocalId: Long = 0
        if (ciUriType == CiUriType.WEBFLOWS) {
            // For WEBFLOWS, the person is resolved from the ci uri.
            val person = getPerson(ciUri)
            if (person != null) {
                personLocalId = person.localId
            }
        } else if (ciUriType == CiUriType.MAKE_OFFER) {
            if (ModuleUri.isPeopleUri(moduleUri)) {
                personLocalId = ModuleUri.getPersonId(moduleUri)
            }
        } else {
            if (ModuleUri.isPeopleUri(moduleUri)) {
                personLocalId = ModuleUri.getPersonId(moduleUri)
            }
        }

        // Zero here means neither uri supplied a person, for example a make_offer ci uri paired
        // with a non-people module uri, so the stored person ids are tried next.
        if (personLocalId == 0L) {
            try {
                // Fall back to the current person, then to the session's person.
                personLocalId = SettingsController.getInstance().currentPersonLocalId
                if (personLocalId == 0L) {
                    // An exception from this query is reported below and leaves the result at 0.
                    val person: BaseCachedModel = OrmLiteUtils.queryPersonById(SessionController.getInstance().personId)
                    personLocalId = person.localId
                }
            } catch (e: Exception) {
                CareDroidBugReport.report(CareDroidException("Module uri was missing the person id. Failed to retrieve person local id from session for ciuri: $ciUri", e))
                // Just let the caller handle the unregistered person id situation.
            }

        }
        return personLocalId
    }

    /**
     * postResolveCiUri closes the dialog opened here, so overriding one hook without the other
     * would leave the dialog shown or hide nothing.
     */
    override fun preResolveCiUri(baseActivity: BaseActivity, moduleUri: Uri): Boolean {
        // Show loading indicator
        baseActivity.showProgressDialog(false, baseActivity.getString(R.string.loading))

        return false
    }

    override fun postResolveCiUri(baseActivity: BaseActivity, moduleUri: Uri, ciUri: Uri, result: ModuleResolver.Result) {
        // Dismiss loading indicator
        baseActivity.hideProgressDialog()
    }

    /**
     * Subclasses declare a set of offer names; nothing in this class reads it.
     */
    abstract fun supportedOfferNames(): Set<String>

    /**
     * Plain Int constants rather than an enum; getCiUriType returns one of them.
     */
    interface CiUriType {
        companion object {
            val MAKE_OFFER = 0
            val WEBFLOWS = 1
        }
    }

    companion object {
        /**
         * Only a first segment equal to "make_offer" yields MAKE_OFFER; every other ci uri counts
         * as WEBFLOWS.
         */
        fun getCiUriType(ciUri: Uri): Int {
            return if (TextUtils.equals(ModuleCiUri.getSegment(ciUri, 0), "make_offer")) {
                CiUriType.MAKE_OFFER
            } else CiUriType.WEBFLOWS
        }

        /**
         * Example: a webflow ci uri with the query name=intro yields "intro", while a make_offer
         * uri yields its first path segment; a missing name or an empty path yields null.
         */
        @JvmStatic
        fun getOfferName(ciUri: Uri): String? {
            // For webflows, the name is in the query string
            // For make_offer, the name is in the path
            var offerName: String? = null
            val ciUriType = getCiUriType(ciUri)
            if (ciUriType == CiUriType.WEBFLOWS) {
                offerName = ciUri.getQueryParameter("name")
            } else if (ciUriType == CiUriType.MAKE_OFFER) {
                val pathSegments = ciUri.pathSegments
                if (pathSegments != null && pathSegments.size >= 1) {
                    offerName = pathSegments[0]
                }
            } else {
                val pathSegments = ciUri.pathSegments
                if (pathSegments != null && pathSegments.size >= 1) {
                    offerName = pathSegments[0]
                }
            }
            return offerName
        }
    }
}
