/*
 * Hosts the express refill flow. It registers four pages, sends both next and previous navigation
 * back to the summary page, and on back either lets the current page handle it or offers to
 * abandon the flow. In onViewCreated it binds its own ExpressRefillPresenter and delegate, and it
 * shows a confirmation dialog when a SubmitSuccess state arrives. It is the listener for the
 * cancel and submit dialogs and clears both listeners in onDestroyView. Analytics calls record
 * whether the user cancelled or continued from the abandon dialog.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.expressrefill

import android.net.Uri
import android.os.Bundle
import android.view.View

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.JavaPresenterProviderExt
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.BaseOrderFlowPageFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.BaseSummaryOrderFlowFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.OrderFlowCallback
import com.evvinex.caredroid.careapp.utils.IntentUtils
import com.talmetec.amalia.core.ViewState

open class ExpressRefillFlowFragment : BaseSummaryOrderFlowFragment(), OrderFlowCallback,
        ExpressRefillDialogInteraction {

    companion object {

        @JvmField
        val TAG: String = ExpressRefillFlowFragment::class.java.canonicalName

        @JvmStatic
        fun newInstance(uri: Uri): ExpressRefillFlowFragment {
            val fragment = ExpressRefillFlowFragment()
            return BaseFragment.setupInstance(fragment, uri)
        }
    }

    lateinit var mPresenter: ExpressRefillPresenter

    lateinit var mViewDelegate: ExpressRefillViewDelegate
    var mCancelDialogFragment: ExpressRefillCancelDialogFragment? = null
    var mSubitDialogFragment: ExpressRefillSubmitDialogFragment? = null

    override fun getFlowModule(): String {
        return "express_refill_flow"
    }

    override fun getAnalyticsOfferType(): String {
        return "Pharmacy"
    }

    //region OnViews
    override fun onAddPagesRequested() {
        // The summary page is registered first, and navigateToSummaryPage targets its id.
        addPage(R.id.page_flow_express_refill_summary, ExpressRefillFragment::class.java)
        addPage(R.id.page_flow_express_refill_other_medications, ExpressRefillOtherMedicationFragment::class.java)
        addPage(R.id.page_flow_express_refill_add_medications, ExpressRefillAddPrescriptionsFragment::class.java)
        addPage(R.id.page_flow_express_refill_delivery_address, ExpressRefillDeliveryAddressFragment::class.java)
    }

    /**
     * Both directions land on the summary page instead of moving one page. The direction flag is
     * passed along, but navigateToSummaryPage does not read it.
     */
    override fun nextPage(animated: Boolean) {
        navigateToSummaryPage(true, animated)
    }

    override fun previousPage(animated: Boolean) {
        navigateToSummaryPage(false, animated)
    }


    override fun onCallUsRequested(uri: Uri) {
        // Leaves the flow with a module URI that starts a dialer intent for the given number and
        // is tied to the person of this fragment's uri.
        exitFlow(ModuleUri.performActionStartActivity(IntentUtils.createDialerIntent(uri)).forPerson(getUri())
                .build())
    }


    /**
     * The empty body means no base behaviour runs at this step.
     */
    override fun setFlowInitialized() {
    }
    //endregion

    private fun navigateToSummaryPage(isNavigatingForward: Boolean, animated: Boolean) {
        val currentPage = mContainer.currentPageFragment as BaseOrderFlowPageFragment?
        mContainer.setCurrentPage(R.id.page_flow_express_refill_summary, animated)
    }

    //region Close Flow
    override fun handleBackButtonPress() {
        val currentPage = mContainer.currentPageFragment as BaseOrderFlowPageFragment?
        val isUserInteracting = mContainer.containerViewRoot.isScrollInProgress
        // Off the summary page, or while a scroll is in progress, the current page handles back
        // through onPreviousPageAsked. For example, on the delivery address page, back goes to
        // that page's own handler. Only an idle summary page opens the abandon dialog.
        if (currentPage !is ExpressRefillFragment || isUserInteracting) {
            // If the container has no current page, the test above is true and the !! throws.
            currentPage!!.onPreviousPageAsked()
        } else {
            showAbandonDialog()
        }
    }

    private fun showAbandonDialog() {
        // A new dialog is made on each request and kept in the field so onDestroyView can detach
        // its listener.
        mCancelDialogFragment = ExpressRefillCancelDialogFragment()
        mCancelDialogFragment!!.setListener(this)
        mCancelDialogFragment!!.show(childFragmentManager, ExpressRefillCancelDialogFragment.TAG)
    }

    /**
     * Tracking happens only for an abandon request, but exitFlow runs in both cases.
     */
    override fun onExitFlowRequested(isAbandonFlow: Boolean) {
        if (isAbandonFlow) {
            val properties = HashMap<String, Any>()
            // Records the value from getAbandonedPageValue under the "Abandoned page" key.
            properties["Abandoned page"] = getAbandonedPageValue()
            trackOfferInteraction("Abandoned offer panel", "Cancel offer",
                    properties)
        }
        exitFlow()
    }
    //endregion

    override fun onCloseCancelDialog() {
        // The counterpart event, sent when the user dismisses the cancel dialog and stays in the
        // flow.
        trackOfferInteraction("Abandoned offer panel", "Continue offer")
    }

    //region View state
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Same wiring as in the page fragments: the presenter comes from the provider, then the
        // delegate is bound and states are forwarded.
        mPresenter = JavaPresenterProviderExt.provide(this) {
            ExpressRefillPresenter()
        }
        mViewDelegate = ExpressRefillViewDelegate(viewLifecycleOwner, view)
        mPresenter.bind(mViewDelegate)
        mPresenter.propagateStatesTo(::onViewStateReceived)
    }

    override fun onDestroyView() {
        // The safe calls cover dialogs that were never shown, and clearing the listeners keeps a
        // dialog from calling back into this fragment after its view is gone.
        mCancelDialogFragment?.setListener(null)
        mSubitDialogFragment?.setListener(null)
        super.onDestroyView()
    }

    /**
     * Only SubmitSuccess is acted on here; every other state is ignored by this fragment.
     */
    fun onViewStateReceived(state: ViewState) {
        when (state) {
            is ExpressRefillViewState.SubmitSuccess -> showConfirmationDialog()
        }
    }
    //endregion

    private fun showConfirmationDialog() {
        // Like the cancel dialog, this one is rebuilt on each success and kept so its listener can
        // be cleared.
        mSubitDialogFragment = ExpressRefillSubmitDialogFragment()
        mSubitDialogFragment!!.setListener(this)
        mSubitDialogFragment!!.show(childFragmentManager, ExpressRefillSubmitDialogFragment.TAG)
    }
}
