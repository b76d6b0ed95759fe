/*
 * Shows the pharmacy partner marketing page inside an order flow. It connects a view delegate to a
 * presenter once the view exists. onViewCreated builds the delegate against the view's lifecycle,
 * gives it the card wrapper, module callback and uri, and registers it for back presses. It then
 * binds the delegate to the presenter and subscribes to its view states. Opting out asks the flow
 * to reconfigure with the given reason, and opting in moves to the next page.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.marketing

import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import com.evvinex.caredroid.careapp.amalia.findCardWrapperComponent
import com.evvinex.caredroid.careapp.amalia.findClosestModuleCallback
import com.evvinex.caredroid.careapp.amalia.findUri
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.presenterProviderExt
import com.evvinex.caredroid.careapp.amalia.ui.AmaliaCardComponents
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.base.AbandonableFlowPage
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.base.BaseSelfServiceFlowPageFragment
import com.talmetec.amalia.core.ViewState

class PharmacyPartnerMarketingFragment : BaseSelfServiceFlowPageFragment(), AbandonableFlowPage {

    companion object {
        val TAG: String = PharmacyPartnerMarketingFragment::class.java.canonicalName!!

        @JvmStatic
        fun newInstance(uri: Uri): PharmacyPartnerMarketingFragment {
            return BaseFragment.setupInstance(PharmacyPartnerMarketingFragment(), uri)
        }
    }

    private lateinit var delegate: PharmacyMarketingDelegate

    /**
     * The presenter takes the pharmacy from the order flow callback's local order data.
     */
    private val presenter by presenterProviderExt {
        PharmacyMarketingPresenter(mOrderFlowCallback.localOrderData.pharmacy)
    }

    /**
     * Keeps the base page config and only hides the bottom buttons and locks both the left and
     * right sides.
     */
    override fun getFlowPageUiConfig(): FlowPageUiConfig {
        return super.getFlowPageUiConfig().toBuilder()
                .hideBottomButtons(true)
                .lockRight(true)
                .lockLeft(true)
                .build()
    }

    @LayoutRes
    override fun getLayoutId(): Int = R.layout.fragment_module_pharmacy_partner_marketing

    override fun getAbandonedPageValue(): String = "page-home"

    override fun getAnalyticsPageName(): String = "Marketing"

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // Uses viewLifecycleOwner rather than the fragment, so the delegate is tied to the
        // lifetime of this view.
        delegate = PharmacyMarketingDelegate(lifecycleOwner = viewLifecycleOwner, rootView = view).also {
            (it as? AmaliaCardComponents)?.setCardWrapperComponent(findCardWrapperComponent())
            it.moduleCallback = findClosestModuleCallback()
            it.uri = findUri()
            backPressInterceptorsCache.add(it)
        }
        // Binding needs the delegate assigned above, so it must come after its creation.
        presenter.bind(delegate = delegate)
        presenter.propagateStatesTo(observer = ::onViewStateReceived)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Any state other than these two is ignored.
     */
    private fun onViewStateReceived(state: ViewState) {
        when (state) {
            is MarketingViewState.OptOutConfirmed -> requestReconfiguration(state.reason)
            is MarketingViewState.OptInConfirmed -> mFlowInteractionCallback.nextPage()
        }
    }
}
