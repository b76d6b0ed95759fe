/*
 * Resolves the refer-a-friend module URI into a start-activity URI that opens a share sheet
 * carrying an AppsFlyer referral link. resolveCiUri reads the person and adset from the incoming
 * URI and waits for the link to be generated. It then fills the localized share strings with that
 * link. The request token goes both into the share intent and onto the returned URI. The pre- and
 * post-resolution hooks do nothing.
 */
package com.evvinex.caredroid.careapp.ui.modules.referral

import android.content.Context
import android.net.Uri
import com.evvinex.caredroid.ktx.createShareTextIntent
import com.evvinex.caredroid.Authorities
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.controller.AppsFlyerController
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import kotlinx.coroutines.runBlocking

class ReferralProgramResolver(context: Context, config: ModuleConfig)
  : ModuleResolver(context, config) {

  class Parameters {
    companion object {
      const val REQUEST_TOKEN = "REQUEST_TOKEN"
      const val ADSET = "ADSET"
    }
  }

  companion object {
    @JvmField
    val REFERRAL_URI: Uri = ModuleCiUri.newBuilder()
      .segment(Config.CIURI_REFER_APP)
      .build()
  }

  override fun preResolveCiUri(baseActivity: BaseActivity, moduleUri: Uri): Boolean = false

  override fun resolveCiUri(moduleUri: Uri): Uri {
    val personLocalId = getPersonLocalIdOrDefault(moduleUri)
    // If the URI has no ADSET parameter, ADSET_CIURL is used instead.
    val adset = ModuleUri.getParameter(moduleUri, Parameters.ADSET, ADSET_CIURL)

    // runBlocking holds the calling thread until generateReferralLink finishes, so this method
    // returns only once the link exists.
    val referralLink = runBlocking {
      AppsFlyerController.generateReferralLink(adset)
    }

    // Generate token to identify current referral workflow
    val activityRequestToken =
      ModuleUri.getParameter(moduleUri, Parameters.REQUEST_TOKEN, Authorities.createItemId().toString())

    val dialog = mAppContext.getString(R.string.card_referral_program_share_dialog)
    val subject = mAppContext.getString(R.string.card_referral_program_share_subject)
    val bodyText = mAppContext.getString(R.string.card_referral_program_share_body, referralLink)
    val sharingTitle = "Refer a friend"
    val intentTarget = createShareTextIntent(dialog, subject, bodyText, sharingTitle, activityRequestToken)

    // The returned URI repeats the token placed in the intent and names the person it resolved
    // for.
    return ModuleUri.performActionStartActivity(intentTarget)
      .withParameter(Parameters.REQUEST_TOKEN, activityRequestToken)
      .forPerson(personLocalId)
      .build()
  }

  override fun postResolveCiUri(baseActivity: BaseActivity, moduleUri: Uri, ciUri: Uri, result: ModuleResolver.Result) {

  }

}
