/*
 * Declares the referrals module and registers its one referral URI with the module matcher. The
 * base class's bindings are added first.
 */
package com.evvinex.caredroid.careapp.ui.modules.referral

import android.content.Context
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiuriMatcher
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig

class Config(val context: Context) : ModuleConfig(context) {
  companion object {
    /**
     * Path segment that ReferralProgramResolver uses to build REFERRAL_URI.
     */
    var CIURI_REFER_APP = "refer_app"
  }

  override fun getName(): String = "referrals"

  override fun bindUris(matcher: ModuleCiuriMatcher) {
    super.bindUris(matcher)
    matcher.addURI(ReferralProgramResolver.REFERRAL_URI, ReferralProgramResolver(context, this))
  }
}
