package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.humana.pages

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment

import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.modules.flow.base.BaseFlowPageFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.humana.TransferPharmacyConfig
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.humana.TransferPharmacyFlowCallback
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.humana.TransferPharmacyRequest

/**
 * Page of the transfer pharmacy flow: finds its [TransferPharmacyFlowCallback] among the parent
 * fragments, renders the flow's configuration once its view exists and fills its part of the
 * transfer request.
 */
abstract class BaseTransferPharmacyFlowPageFragment : BaseFlowPageFragment() {

    lateinit var flowCallback: TransferPharmacyFlowCallback

    abstract fun analyticsPageName(): String

    override fun onAttach(context: Context) {
        super.onAttach(context)

        var parent: Fragment? = parentFragment
        while (parent != null && parent !is TransferPharmacyFlowCallback) {
            parent = parent.parentFragment
        }
        flowCallback = parent as? TransferPharmacyFlowCallback
                ?: throw IllegalStateException("${javaClass.simpleName} must be hosted by a TransferPharmacyFlowCallback")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Pages are added only after the flow has its configuration.
        renderConfiguration(flowCallback.configuration())
    }

    override fun trackAction(action: String) {
        flowCallback.trackPageAction(analyticsPageName(), action)
    }

    open fun renderConfiguration(configuration: TransferPharmacyConfig) {}

    /**
     * Fills this page's fields of the request sent on submit.
     */
    open fun populateTransferRequest(builder: TransferPharmacyRequest) {}

    /**
     * Hook for pages to add properties to the flow's analytics events; empty by default.
     */
    open fun onCollectAdditionalPageProperties(pageName: String?, action: String, properties: Analytics.Properties) {}
}
