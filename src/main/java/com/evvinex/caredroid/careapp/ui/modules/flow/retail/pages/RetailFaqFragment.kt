/*
 * Shows a retail flow's closing FAQ page, where the user can open an FAQ link or leave the flow.
 * Its UI config locks paging both ways, hides the previous button and pager bar, and relabels the
 * next button as "done". Tapping the FAQ view asks the module host to open a web view bottom sheet
 * with a URL and title taken from string resources.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.retail.pages

import android.net.Uri

import butterknife.OnClick

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.BaseOrderFlowPageFragment
import com.evvinex.caredroid.careapp.ui.modules.webview.WebViewFragment

class RetailFaqFragment : BaseRetailFlowPageFragment() {

    override fun getFlowPageUiConfig(): FlowPageUiConfig = super.getFlowPageUiConfig()
            .toBuilder()
            .lockLeft(true)
            .lockRight(true)
            .prevButtonVisible(false)
            .pagerBarVisible(false)
            .nextButtonResId(R.string.pods_wizard_done)
            .build()

    @OnClick(R.id.module_retail_faq_view_faq)
    fun onViewFaqClicked() {
        // Both the URL and the title come from string resources, not from the product.
        val url = getString(R.string.module_retail_faq_url)
        val title = getString(R.string.module_retail_faq_url_title)
        mModuleCallback.onModuleActionAsked(ModuleUri.performActionView("open_bottom_sheet")
                .withParcelableArgument(WebViewFragment.KEY_URL, Uri.parse(url))
                .withStringArgument(WebViewFragment.KEY_TITLE, title)
                .forPerson(uri)
                .on("web_view")
                .build())
        trackAction("View FAQ")
    }

    /**
     * Pressing next ends the whole flow through the order flow callback instead of moving on to
     * another page.
     */
    override fun onNextPageAsked() {
        mOrderFlowCallback.exitFlow()
    }

    override fun getAnalyticsPageName(): String? = "Sorry Charlie"

    companion object {
        val TAG = RetailFaqFragment::class.java.canonicalName!!

        @JvmStatic
        fun newInstance(uri: Uri): RetailFaqFragment {
            // Stores uri through the shared setupInstance, as RetailDescriptionFragment does.
            return BaseOrderFlowPageFragment.setupInstance(RetailFaqFragment(), uri)
        }

    }

    override fun getLayoutId(): Int = R.layout.fragment_module_retail_faq
}
