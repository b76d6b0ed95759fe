/*
 * Builds the navigation target for the pharmacy discount offer. Resolving a module Uri first
 * refreshes pharmacy contact categories. It then returns an action that opens the savings-card web
 * page in a bottom sheet for the resolved person, with the link and toolbar title taken from
 * string resources. The pre-resolve hook always returns false, and the post-resolve hook does
 * nothing.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.owlcard

import android.content.Context
import android.net.Uri

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.model.Contact
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.flow.BaseFlowResolverDelegate
import com.evvinex.caredroid.careapp.ui.modules.webview.WebViewFragment

class PharmacyDiscountCardResolver(context: Context, config: ModuleConfig) : BaseFlowResolverDelegate(context, config) {

  override fun resolveCiUri(moduleUri: Uri): Uri {
    // Runs first on every resolution, before any part of the returned action is built, so the
    // refresh happens even if the bottom sheet is never opened.
    Contact.updateCategoryForPharmacyContactsSilently()
    val personLocalIdOrDefault = getPersonLocalIdOrDefault(moduleUri)
    val savingsCardUri = Uri.parse(mAppContext.getString(R.string.link_pharmacy_savings_card))
    val title = mAppContext.getString(R.string.pharmacy_savings_card_toolbar_title)
    return ModuleUri.performActionView("open_bottom_sheet")
        .withParcelableArgument(WebViewFragment.KEY_URL, savingsCardUri)
        .withStringArgument(WebViewFragment.KEY_TITLE, title)
        .forPerson(personLocalIdOrDefault)
        .on("web_view")
        .build()
  }

  override fun preResolveCiUri(baseActivity: BaseActivity, moduleUri: Uri) = false

  override fun postResolveCiUri(baseActivity: BaseActivity, moduleUri: Uri, ciUri: Uri, res: ModuleResolver.Result) {}

  override fun supportedOfferNames() = setOf(OFFER_NAME_PHARMACY_DISCOUNT)

  companion object {
    const val OFFER_NAME_PHARMACY_DISCOUNT = "pharmacy_discount"
  }
}
