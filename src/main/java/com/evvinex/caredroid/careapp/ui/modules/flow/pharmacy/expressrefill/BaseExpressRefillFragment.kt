/*
 * Base page for the express refill flow. Once its view exists, it gets an ExpressRefillPresenter
 * from JavaPresenterProviderExt, binds a new ExpressRefillViewDelegate to it, and sends the
 * presenter's states to onViewStateReceived. A DataLoaded state fills the person and both
 * medication lists, picks the default medication and then calls updateView. Subclasses implement
 * updateView and the refresh hooks. The lateinit fields are assigned in onViewStateReceived, so
 * reading them before a DataLoaded state has arrived throws.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.expressrefill

import android.os.Bundle
import android.view.View

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.JavaPresenterProviderExt
import com.evvinex.caredroid.careapp.model.Medication
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.BaseOrderFlowPageFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.PharmacyFlowAddress
import com.evvinex.caredroid.careapp.utils.ListProcessor
import com.talmetec.amalia.core.ViewState

abstract class BaseExpressRefillFragment : BaseOrderFlowPageFragment() {

    companion object {
        @JvmField
        val TAG: String = ExpressRefillFragment::class.java.simpleName
    }

    lateinit var mPresenter: ExpressRefillPresenter
    lateinit var mViewDelegate: ExpressRefillViewDelegate

    lateinit var mPerson: Person

    lateinit var mOrderableMedications: List<Medication>

    lateinit var mPreviouslyOrderedMedications: List<Medication>

    var mDefaultMedication: Medication? = null

    /**
     * Hides the toolbar and pager bar, locks swiping in both directions and relabels the next and
     * previous buttons with the submit and exit strings.
     */
    override fun getFlowPageUiConfig(): FlowPageUiConfig = super.getFlowPageUiConfig()
            .toBuilder()
            .hideToolbar(true)
            .pagerBarVisible(false)
            .lockRight(true)
            .lockLeft(true)
            .nextButtonResId(R.string.pods_wizard_submit)
            .prevButtonResId(R.string.pods_wizard_exit)
            .build()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mPresenter = JavaPresenterProviderExt.provide(this) {
            ExpressRefillPresenter()
        }
        mViewDelegate = ExpressRefillViewDelegate(viewLifecycleOwner, view)
        // Binds the delegate to the presenter, then also forwards each state to
        // onViewStateReceived through the method reference.
        mPresenter.bind(mViewDelegate)
        mPresenter.propagateStatesTo(::onViewStateReceived)
    }

    open fun onViewStateReceived(state: ViewState) {
        when (state) {
            is ExpressRefillViewState.DataLoaded -> {
                mPerson = state.person
                mOrderableMedications = state.orderableMedications
                mPreviouslyOrderedMedications = state.previouslyOrderedMedications

                // Picks the first orderable medication whose localId equals the page parameter;
                // with localIds [5, 9] and a parameter of 9, the second entry becomes the default.
                // The field is nullable, so updateView must handle the no-match case.
                mDefaultMedication = ListProcessor.on(mOrderableMedications).firstMatch { it.localId == parameters.medicationLocalId }
                // Runs only after all four fields are assigned, so implementations can read them.
                updateView()
            }
        }
    }


    abstract fun updateView()

    abstract fun refreshAddressView(address: PharmacyFlowAddress)

    abstract fun refreshAllergiesView()

    /**
     * Inside implementations, the first parameter hides the field of the same name.
     */
    abstract fun refreshMedicationView(mDefaultMedication: Medication?,
                                       orderableMedications: List<Medication>,
                                       previouslyOrderedMedications: List<Medication>)
}
