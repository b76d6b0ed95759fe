/*
 * Shows the pharmacy flow page where the user picks a primary insurance provider, with a delegate
 * handling the view and a presenter driving it. On view creation the fragment builds the delegate
 * and attaches it to whichever card, module-callback and back-press hooks it implements. It then
 * binds the delegate to the presenter and listens to the presenter's states. When a
 * validated-provider state arrives, the fragment records a Submit analytics action and asks the
 * order flow to reconfigure around the chosen provider.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.insuranceprovider

import android.net.Uri
import android.os.Bundle
import android.view.View

import com.evvinex.caredroid.careapp.amalia.findCardWrapperComponent
import com.evvinex.caredroid.careapp.amalia.findClosestModuleCallback
import com.evvinex.caredroid.careapp.amalia.findUri

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.presenterProviderExt
import com.evvinex.caredroid.careapp.amalia.ui.AmaliaBackPressInterceptor
import com.evvinex.caredroid.careapp.amalia.ui.AmaliaCardComponents
import com.evvinex.caredroid.careapp.amalia.ui.AmaliaModuleCallback
import com.evvinex.caredroid.careapp.model.BelovedsInsuranceProviders
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.base.AbandonableFlowPage
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig
import com.evvinex.caredroid.careapp.ui.modules.flow.common.insuranceprovider.PharmacyInsuranceProviderDelegate
import com.evvinex.caredroid.careapp.ui.modules.flow.common.insuranceprovider.PharmacyInsuranceProviderPresenter
import com.evvinex.caredroid.careapp.ui.modules.flow.common.insuranceprovider.PharmacyInsuranceProviderViewState
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.base.BaseSelfServiceFlowPageFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.base.ReconfigurationReason
import com.talmetec.amalia.core.ViewState

class PharmacyInsuranceProviderFragment : BaseSelfServiceFlowPageFragment(), AbandonableFlowPage {

    /**
     * Assigned only in onViewCreated, so reading it before the view exists throws
     * UninitializedPropertyAccessException.
     */
    lateinit var delegate: PharmacyInsuranceProviderDelegate

    companion object {
        val TAG: String = PharmacyInsuranceProviderFragment::class.java.canonicalName!!

        /**
         * ---------------------------------------------------------------------
         * Fragment creation
         * ---------------------------------------------------------------------
         */

        @JvmStatic
        fun newInstance(uri: Uri): PharmacyInsuranceProviderFragment {
            return BaseFragment.setupInstance(PharmacyInsuranceProviderFragment(), uri)
        }
    }

    /**
     * Tracking runs before the reconfiguration request, so the Submit action is recorded with the
     * provider code even if reconfiguration replaces this page.
     */
    private fun notifySelectionMade(provider: BelovedsInsuranceProviders) {
        trackAction("Submit", mutableMapOf<String, Any>("Provider" to provider.code))
        mOrderFlowCallback.requestFlowReconfiguration(ReconfigurationReason.PrimaryInsuranceProviderSelected(provider))
    }

    /**
     * ---------------------------------------------------------------------
     * Presenter handling
     * ---------------------------------------------------------------------
     */
    private val presenter: PharmacyInsuranceProviderPresenter by presenterProviderExt(::PharmacyInsuranceProviderPresenter)

    /**
     * The when has no else branch, so every state other than InsuranceProviderValidated is ignored
     * here.
     */
    private fun onStateIntercepted(state: ViewState) {
        when (state) {
            is PharmacyInsuranceProviderViewState.InsuranceProviderValidated -> notifySelectionMade(state.provider)
        }
    }

    /**
     * Starts from the base page config and overrides only these three settings, hiding the bottom
     * buttons and locking both left and right.
     */
    override fun getFlowPageUiConfig(): FlowPageUiConfig = super.getFlowPageUiConfig()
        .toBuilder()
        .hideBottomButtons(true)
        .lockRight(true)
        .lockLeft(true)
        .build()

    /**
     * --------------------------------------------------------------------
     * Lifecycle
     * --------------------------------------------------------------------
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A new delegate is built for each view, tied to viewLifecycleOwner, and this local
        // shadows the delegate property until it is assigned below.
        val delegate = PharmacyInsuranceProviderDelegate(viewLifecycleOwner, view)
        // Wire up only the Amalia components the delegate actually supports
        val components: Any = delegate
        // Widening to Any lets each is-check compile whatever the delegate's declared type. The
        // checks are independent, so a delegate may match none, some or all of them.
        if (components is AmaliaCardComponents) {
            components.setCardWrapperComponent(findCardWrapperComponent())
        }
        if (components is AmaliaModuleCallback) {
            components.moduleCallback = findClosestModuleCallback()
            components.uri = findUri()
        }
        if (components is AmaliaBackPressInterceptor) {
            backPressInterceptorsCache.add(components)
        }
        // Stored before binding, because bind reads the property rather than the local.
        this.delegate = delegate

        presenter.bind(this.delegate)

        // Registered after bind, so intercepted states come from the presenter already wired to
        // this view's delegate.
        presenter.propagateStatesTo(::onStateIntercepted)
    }

    override fun getAbandonedPageValue(): String? {
        // Fixed value reported when the user abandons the flow on this page.
        return "page-insurance"
    }

    override fun getAnalyticsPageName(): String? {
        return "Insurance provider"
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_module_pharmacy_partner_insurance_providers
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
