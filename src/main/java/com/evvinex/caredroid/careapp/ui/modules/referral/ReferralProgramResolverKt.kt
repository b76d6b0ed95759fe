@file:JvmName("ReferralProgramResolverKt")

package com.evvinex.caredroid.careapp.ui.modules.referral

/** Default adset value bound to a ciurl */
const val ADSET_CIURL = "referral_ciurl"
