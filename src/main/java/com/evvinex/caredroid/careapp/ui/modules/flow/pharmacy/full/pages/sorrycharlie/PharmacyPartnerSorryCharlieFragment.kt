/*
 * Flow page that builds a SorryCharliePresenter from the pharmacy in the flow callback's order
 * data, binds it to a new view delegate whenever the view is created, and turns the next button
 * into a done action that exits the flow.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.sorrycharlie

import android.net.Uri
import android.os.Bundle
import android.view.View
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.presenterProviderExt
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.base.BaseSelfServiceFlowPageFragment

class PharmacyPartnerSorryCharlieFragment : BaseSelfServiceFlowPageFragment() {

    /**
     * The factory reads mOrderFlowCallback, so the order data's pharmacy must already be set when
     * the presenter is first used in onViewCreated.
     */
    private val presenter by presenterProviderExt({
        SorryCharliePresenter(mOrderFlowCallback.localOrderData.pharmacy)
    })
    /**
     * Assigned in onViewCreated; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var delegate: SorryCharlieViewDelegate

    /**
     * Specified [FlowPageUiConfig] for this page.
     *
     * @return [FlowPageUiConfig] for this page
     */
    override fun getFlowPageUiConfig(): FlowPageUiConfig {
        return super.getFlowPageUiConfig().toBuilder()
            .prevButtonVisible(false)
            .lockLeft(true)
            .nextButtonResId(R.string.pods_wizard_done)
            .build()
    }

    override fun onNextPageAsked() {
        // Next ends the whole flow instead of moving on to another page.
        mOrderFlowCallback.exitFlow()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Built with viewLifecycleOwner so each recreated view gets its own delegate before
        // binding.
        delegate = SorryCharlieViewDelegate(viewLifecycleOwner, view)
        presenter.bind(delegate)
    }

    override fun getAnalyticsPageName(): String = "Sorry Charlie"
    override fun getLayoutId(): Int =
        R.layout.fragment_module_pharmacy_partner_sorry_charlie

    companion object {
        val TAG = PharmacyPartnerSorryCharlieFragment::class.java.canonicalName!!

        @JvmStatic
        fun newInstance(uri: Uri): PharmacyPartnerSorryCharlieFragment =
            BaseFragment.setupInstance(PharmacyPartnerSorryCharlieFragment(), uri)
    }
}
