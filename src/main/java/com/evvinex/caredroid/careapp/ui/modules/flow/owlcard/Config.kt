/*
 * Declares this module's name and sync content types, and registers a PharmacyDiscountFlowResolver
 * for its CIURI.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.owlcard

import android.content.Context
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiuriMatcher
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig

class Config(context: Context) : ModuleConfig(context) {

    override fun getName(): String {
        return "pharmacy_discount_flow"
    }

    override fun getSyncContentTypes(): Array<Int> {
        return arrayOf(
            10,
            3,
            11
        )
    }

    override fun bindUris(matcher: ModuleCiuriMatcher) {
        // The resolver gets this config object along with the context.
        matcher.addURI(PharmacyDiscountFlowResolver.CIURI, PharmacyDiscountFlowResolver(mContext, this))
    }

    override fun getAnalyticsType() = null
}
