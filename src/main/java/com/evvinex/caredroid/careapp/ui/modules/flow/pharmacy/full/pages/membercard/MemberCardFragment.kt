/*
 * Runs the insurance-card page of a pharmacy order flow. The page scans a member card and hands
 * the scan data to a presenter. onViewCreated builds a MemberCardScanDelegate for the view, binds
 * it to the presenter and subscribes to the presenter's states. refreshView passes the current
 * scan session to the presenter. Pressing Next asks the delegate to save, and the resulting
 * validated or invalid state either advances the flow or records an invalid-form action.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.membercard

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.evvinex.caredroid.careapp.amalia.findCardWrapperComponent
import com.evvinex.caredroid.careapp.amalia.findClosestModuleCallback
import com.evvinex.caredroid.careapp.amalia.findUri
import com.evvinex.caredroid.Authorities
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.presenterProviderExt
import com.evvinex.caredroid.careapp.amalia.ui.AmaliaCardComponents
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.base.AbandonableFlowPage
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.BaseOrderFlowScanCardFragment
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScannerParameters
import com.talmetec.amalia.core.ViewState

class MemberCardFragment : BaseOrderFlowScanCardFragment(), AbandonableFlowPage {

    /**
     * Assigned only in onViewCreated, so the card image getters and onNextPageAsked throw if
     * called before the view exists.
     */
    lateinit var delegate: MemberCardScanDelegate

    private val presenter: MemberCardPresenter by presenterProviderExt { MemberCardPresenter() }

    override fun getLayoutId(): Int = R.layout.fragment_module_pharmacy_partner_member_card

    /**
     * The scanner is configured with the "Health" card type.
     */
    override fun getCardScannerParameters(): CardScannerParameters = CardScannerParameters.builder("Health").build()

    override fun getBackCardImageView(): ImageView? = delegate.backImage

    override fun getFrontCardImageView(): ImageView? = delegate.frontImage

    override fun getCardLoaderId(): Int = CARD_LOADER_ID

    override fun getAbandonedPageValue(): String = "page-insurance"

    /**
     * Next-button enablement depends on whether presenter.latestInsurancePlan is set, so this
     * config must be re-read after presenter states change.
     */
    override fun getFlowPageUiConfig(): FlowPageUiConfig = super.getFlowPageUiConfig().toBuilder()
            .hideToolbar(true)
            .nextButtonEnabled(true)
            .nextButtonEnabled(presenter.latestInsurancePlan != null)
            .lockRight(true)
            .build()

    override fun getPermissionRationaleType(): Int = 3

    override fun getAnalyticsPageName(): String = "Insurance card"

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /*
        Interactions
     */

    override fun onNextPageAsked() {
        // Saving does not advance the flow directly; the presenter's resulting state decides that
        // in onViewStatePropagated.
        delegate.onSaveClicked()
    }

    /*
        UI / propagation
     */

    /**
     * When states generated from the [MemberCardPresenter] are propagated to this [View]
     */
    private fun onViewStatePropagated(viewState: ViewState) {
        // Only a validated state moves the flow to the next page.
        if (viewState is MemberCardViewState.InsuranceDetailsValidated) {
            mFlowInteractionCallback.nextPage()
        } else if (viewState is MemberCardViewState.InsuranceDetailsInvalid) {
            // An invalid state stays on the page and reports the member id field to analytics.
            trackFormInvalidAction(listOf("Member id"), null)
        }

        // Runs after every state so the Next button reflects the presenter's current plan.
        refreshFlowPageUi()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Built with viewLifecycleOwner, so the delegate is scoped to this view rather than to the
        // fragment instance.
        val delegate = MemberCardScanDelegate(viewLifecycleOwner, view)
        // The card wrapper is attached only when the delegate implements AmaliaCardComponents.
        if (delegate is AmaliaCardComponents) {
            delegate.setCardWrapperComponent(findCardWrapperComponent())
        }
        delegate.moduleCallback = findClosestModuleCallback()
        delegate.uri = findUri()
        // The delegate can intercept back presses.
        backPressInterceptorsCache.add(delegate)
        // Assigned before binding, because the presenter is bound through this property.
        this.delegate = delegate

        // Scan requests from the delegate are only tracked as analytics actions here.
        delegate.propagateEventsTo { event ->
            when (event) {
                is MemberCardViewEvent.ScanRequest -> trackAction("Scan card")
            }
        }

        // Binding comes before state subscription, so states are delivered once the view is wired.
        presenter.bind(this.delegate)
        presenter.propagateStatesTo(::onViewStatePropagated)
    }

    override fun refreshView() {
        // Does nothing while no view is available.
        if (!ensureView()) return

        // Bundles the current card and the front, back and pending scan ids into one snapshot. It
        // uses the application context rather than the fragment's.
        presenter.provideCardData(
            CardSession(
                card = mCard,
                backSessionId = mBackSessionId,
                backScanId = mBackScanId,
                frontSessionId = mFrontSessionId,
                frontScanId = mFrontScanId,
                pendingScanSessionId = mPendingScanSessionId,
                context = requireContext().applicationContext
            )
        )
    }

    companion object {

        val TAG = MemberCardFragment::class.java.canonicalName!!
        /**
         * Derived from the class TAG plus a fixed key, so the id is the same for every instance of
         * this page.
         */
        val CARD_LOADER_ID: Int = Authorities.createLoaderId(TAG, "insurance.card")

        @JvmStatic
        fun newInstance(uri: Uri): MemberCardFragment {
            // The uri is attached through BaseFragment.setupInstance, which findUri later reads in
            // onViewCreated.
            return BaseFragment.setupInstance(MemberCardFragment(), uri)
        }
    }
}
