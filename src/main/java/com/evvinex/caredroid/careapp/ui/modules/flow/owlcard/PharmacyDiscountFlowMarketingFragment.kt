/*
 * Shows the first page of the eligible discount path: it reports "Marketing" to analytics,
 * inflates its marketing layout, and derives its UI config from the base page config. That config
 * shows the bottom buttons but hides the previous button, because no page comes before this one in
 * the flow.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.owlcard

import android.net.Uri
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig

class PharmacyDiscountFlowMarketingFragment : BasePharmacyDiscountFlowPageFragment() {

    override fun getAnalyticsPageName(): String = "Marketing"

    override fun getLayoutId(): Int {
        return R.layout.fragment_module_pharmacy_discount_marketing
    }

    override fun getFlowPageUiConfig(): FlowPageUiConfig {
        return super.getFlowPageUiConfig().toBuilder()
            .hideBottomButtons(false)
            .prevButtonVisible(false)
            .build()
    }

    companion object {

        val TAG = PharmacyDiscountFlowMarketingFragment::class.java.canonicalName!!

        @JvmStatic
        fun newInstance(uri: Uri): PharmacyDiscountFlowMarketingFragment {
            val fragment = PharmacyDiscountFlowMarketingFragment()
            setupInstance(fragment, uri)
            return fragment
        }
    }
}
