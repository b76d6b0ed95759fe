/*
 * Hosts the packaging-preference page of the pharmacy self-service flow. onViewCreated builds the
 * view delegate, wires whichever optional Amalia capabilities it implements, binds it to the
 * presenter and routes presenter states to onViewStateReceived. When a PreferenceValidated state
 * arrives, the page refreshes its flow UI, records the choice for analytics and moves on to the
 * next page. The presenter's stripPreference decides whether the Next button is enabled, and the
 * presenter's state is saved and restored together with the fragment's.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.packingtype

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
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.base.AbandonableFlowPage
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.base.BaseSelfServiceFlowPageFragment
import com.talmetec.amalia.core.ViewState

class PharmacyPartnerPackageTypeFragment
    : BaseSelfServiceFlowPageFragment(), AbandonableFlowPage {

    //------------------------------------------------//
    // FACTORY BLOCK
    //------------------------------------------------//
    companion object {
        /**
         * The !! would throw if the canonical name were null, which a named top-level class never
         * has.
         */
        val TAG: String = PharmacyPartnerPackageTypeFragment::class.java.canonicalName!!

        @JvmStatic
        fun newInstance(uri: Uri): PharmacyPartnerPackageTypeFragment {
            // setupInstance receives the new fragment and the page uri, and the cast assumes it
            // returns that same fragment.
            return BaseFragment.setupInstance(PharmacyPartnerPackageTypeFragment(),
                    uri) as PharmacyPartnerPackageTypeFragment
        }
    }

    //------------------------------------------------//
    // OVERRIDEN FIELDS
    //------------------------------------------------//
    override fun getAbandonedPageValue(): String = "page-packaging-preference"

    //------------------------------------------------//
    // PRESENTER BLOCK
    //------------------------------------------------//
    private val presenter: PharmacyPartnerPackageTypePresenter by presenterProviderExt { PharmacyPartnerPackageTypePresenter() }

    //------------------------------------------------//
    // ANALYTICS BLOCK
    //------------------------------------------------//
    override fun getAnalyticsPageName(): String = "Packaging preference"

    //------------------------------------------------//
    // VIEWS AND DELEGATE BLOCK
    //------------------------------------------------//
    private lateinit var delegate: PharmacyPartnerPackageTypeDelegate

    //------------------------------------------------//
    // FRAGMENT LIFECYCLE BLOCK
    //------------------------------------------------//
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The presenter writes its own state into the same bundle after the base class does, and
        // restoreState reads it back.
        presenter.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new delegate is built for each view and tied to the view lifecycle rather than the
        // fragment's.
        val viewDelegate = PharmacyPartnerPackageTypeDelegate(viewLifecycleOwner, view)
        // Wire optional Amalia capabilities if the delegate provides them
        val components: Any = viewDelegate
        // Widening to Any lets each capability check compile. A step is skipped when the delegate
        // does not implement that interface.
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
        // The delegate must be assigned before bind, because the lateinit property is read on the
        // next line.
        delegate = viewDelegate
        presenter.apply {
            bind(delegate)
            propagateStatesTo { onViewStateReceived(it) }
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_module_pharmacy_partner_package_type

    override fun onDestroyView() {
        super.onDestroyView()
    }

    //------------------------------------------------//
    // PRIVATE CALLBACK METHODS
    //------------------------------------------------//
    private fun onViewStateReceived(viewState: ViewState) {
        when (viewState) {
            is PharmacyPartnerPackageTypeViewState.PreferenceValidated -> {
                refreshFlowPageUi()
                // Only the analytics label depends on the preference. A null value tracks nothing
                // but still advances to the next page.
                when (viewState.settings.isStripMedsPreference) {
                    true  -> trackAction("Strips")
                    false -> trackAction("Bottles")
                    null  -> { /* do nothing */ }
                }
                onNextPageAsked()
            }
        }
    }

    //------------------------------------------------//
    // FLOW PAGE UI OVERRIDES
    //------------------------------------------------//
    override fun getFlowPageUiConfig(): FlowPageUiConfig {
        // When stripPreference is null, Next is disabled and the right side is locked. When it is
        // true or false, Next is enabled and the right side is unlocked.
        val hasStripPreference: Boolean = presenter.stripPreference != null
        return super.getFlowPageUiConfig().toBuilder()
                .nextButtonEnabled(hasStripPreference)
                .lockRight(!hasStripPreference)
                .build()
    }

    //------------------------------------------------//
    // STATE SAVING / RESTORING
    //------------------------------------------------//
    override fun restoreState(savedInstanceState: Bundle) {
        presenter.onRestoreInstanceState(savedInstanceState)
        // Restoring can change stripPreference, so the flow UI is recomputed to update the Next
        // button.
        refreshFlowPageUi()
    }
}
