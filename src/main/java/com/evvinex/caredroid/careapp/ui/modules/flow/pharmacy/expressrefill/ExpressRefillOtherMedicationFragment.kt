/*
 * A flow page that lists the medications previously ordered. It attaches a
 * PrescriptionStaticListAdapter to the StaticListView, then binds its own presenter and delegate
 * and fills the adapter from each DataLoaded state. Only the back control is usable here: the next
 * button is hidden and disabled and swiping right is locked. Abandon analytics report the page as
 * "page-home".
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.expressrefill

import android.net.Uri
import android.os.Bundle
import android.view.View

import butterknife.BindView

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.JavaPresenterProviderExt
import com.evvinex.caredroid.careapp.model.Medication
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.base.AbandonableFlowPage
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.PrescriptionStaticListAdapter
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.base.BaseSelfServiceFlowPageFragment
import com.evvinex.caredroid.careapp.ui.view.StaticListView
import com.talmetec.amalia.core.ViewState

open class ExpressRefillOtherMedicationFragment :
        BaseSelfServiceFlowPageFragment(),
        AbandonableFlowPage {

    companion object {
        @JvmField
        val TAG: String = ExpressRefillOtherMedicationFragment::class.java.simpleName

        @JvmStatic
        fun newInstance(uri: Uri): ExpressRefillOtherMedicationFragment {
            val fragment = ExpressRefillOtherMedicationFragment()
            return BaseFragment.setupInstance(fragment, uri)
        }
    }

    /**
     * Injected through ButterKnife; setupPreviouslyOrderedMedList reads it, so the binding must be
     * done before that call.
     */
    @BindView(R.id.module_express_refill_where_my_meds_ordered_meds) lateinit var mOrderedMedsList: StaticListView

    /**
     * Assigned in setupPreviouslyOrderedMedList; refreshMedicationView writes into it.
     */
    lateinit var mMedsPreviouslyOrderedAdapter: PrescriptionStaticListAdapter

    lateinit var mPresenter: ExpressRefillPresenter
    lateinit var mViewDelegate: ExpressRefillViewDelegate


    override fun getAnalyticsPageName(): String = "Refill request"

    override fun getAbandonedPageValue(): String = "page-home"

    override fun getLayoutId(): Int {
        return R.layout.fragment_module_express_refill_other_medication
    }

    /**
     * Gives the list its adapter; any later data goes through setData on this same adapter.
     */
    private fun setupPreviouslyOrderedMedList() {
        mMedsPreviouslyOrderedAdapter = PrescriptionStaticListAdapter(context)
        mOrderedMedsList.setAdapter(mMedsPreviouslyOrderedAdapter)
    }

//region Views states
    override fun getFlowPageUiConfig(): FlowPageUiConfig {
        // Allows going back by button or left swipe, but hides and disables next and locks the
        // right swipe.
        return super.getFlowPageUiConfig().toBuilder()
                .prevButtonVisible(true)
                .prevButtonEnabled(true)
                .nextButtonVisible(false)
                .nextButtonEnabled(false)
                .lockRight(true)
                .lockLeft(false)
                .pagerBarVisible(false)
                .build()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter is set up before subscribing, because any state forwarded afterwards goes
        // into the lateinit adapter.
        setupPreviouslyOrderedMedList()
        mPresenter = JavaPresenterProviderExt.provide(this) {
            ExpressRefillPresenter()
        }
        mViewDelegate = ExpressRefillViewDelegate(viewLifecycleOwner, view)
        mPresenter.bind(mViewDelegate)
        mPresenter.propagateStatesTo(::onViewStateReceived)
    }

    fun onViewStateReceived(state: ViewState) {
        when (state) {
            is ExpressRefillViewState.DataLoaded -> {
                // Only the previously ordered list from the state is used; the orderable list and
                // person are not.
                refreshMedicationView(state.previouslyOrderedMedications)
            }
        }
    }

    fun refreshMedicationView(medications: List<Medication>?) {
        // setData runs only when ensureView returns true; otherwise the list keeps its current
        // contents. A null list is passed to setData unchanged.
        if (ensureView()) {
            mMedsPreviouslyOrderedAdapter.setData(medications)
        }
    }

//endregion
}
