/*
 * Final page of the retail flow. It keeps the hidden toolbar from its base, locks the left side,
 * hides the previous button and labels next with R.string.finish, which exits the flow. Instances
 * come from newInstance, which prepares them through BaseOrderFlowPageFragment.setupInstance with
 * the URI.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.retail.pages

import android.net.Uri

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.BaseOrderFlowPageFragment

class RetailConfirmationFragment : BaseRetailFlowPageFragment() {

    override fun getAnalyticsPageName(): String = "Done"

    override fun getLayoutId(): Int = R.layout.fragment_module_retail_confirmation

    override fun getFlowPageUiConfig(): FlowPageUiConfig {

        // Starts from the base config with the toolbar hidden and adds the confirmation settings
        // on each call.
        val flowPageUiConfig = super.getFlowPageUiConfig().toBuilder()
            .lockLeft(true)
            .prevButtonVisible(false)
            .nextButtonResId(R.string.finish)
            .build()

        return flowPageUiConfig
    }

    override fun onNextPageAsked() {
        mOrderFlowCallback.exitFlow()
    }

    companion object {

        /**
         * canonicalName is nullable on the Java side, but a named class like this one always has
         * one.
         */
        val TAG = RetailConfirmationFragment::class.java.canonicalName!!

        @JvmStatic
        fun newInstance(uri: Uri): RetailConfirmationFragment {
            return BaseOrderFlowPageFragment.setupInstance(RetailConfirmationFragment(), uri)
        }
    }
}
