/*
 * Shows a packaging-preference page in the pharmacy flow with two toggle cards, bottles and
 * strips, and keeps the choice in an immutable SelectionState. renderView seeds that state from
 * the order's packagingType, and a card click replaces it and then calls nextPage.
 * updateSelectionState is the one path that syncs the cards, analytics, the page UI and the
 * immediate-update request. The choice survives recreation through the saved-instance Bundle and
 * is copied into the order only in onSaveOrderAsked. Moving forward is blocked until one option is
 * picked.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages

import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.widget.ImageView

import butterknife.BindView
import butterknife.OnClick

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.model.Order
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.base.AbandonableFlowPage
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.base.BaseSelfServiceFlowPageFragment
import com.evvinex.caredroid.careapp.ui.view.ToggledCardView

class PharmacyPartnerPackageTypeFragment : BaseSelfServiceFlowPageFragment(), AbandonableFlowPage {
    @BindView(R.id.module_pharmacy_partner_package_type_header_logo)
    lateinit var headerLogo: ImageView
    @BindView(R.id.module_pharmacy_partner_package_type_bottles_btn)
    lateinit var bottlesBtn: ToggledCardView
    @BindView(R.id.module_pharmacy_partner_package_type_strips_btn)
    lateinit var stripsBtn: ToggledCardView
    /**
     * Replaced, never mutated, on each change; both flags false means no choice yet, which keeps
     * the next button disabled.
     */
    private var mSelectionState: SelectionState = SelectionState()
    override fun getAbandonedPageValue(): String = "page-packaging-preference"
    override fun getAnalyticsPageName(): String = "Packaging preference"
    override fun getLayoutId(): Int = R.layout.fragment_module_pharmacy_partner_package_type
    override fun renderView(order: Order) {
        bottlesBtn.applyText(R.string.module_pharmacy_partner_package_type_button_bottles)
        bottlesBtn.applyImage(R.drawable.flow_rx_vial)
        stripsBtn.applyText(R.string.module_pharmacy_partner_package_type_button_strips)
        stripsBtn.applyImage(R.drawable.flow_pill_packet)
        // Only the header logo depends on the isCvsTestActive flag; the card texts and images are
        // the same in both cases.
        if (isCvsTestActive) {
            headerLogo.setImageResource(R.drawable.flow_cvs_pharmacy_logo)
        } else {
            headerLogo.setImageResource(R.drawable.content_owl)
        }

        // Compares the stored string exactly, so any other value, null included, leaves both cards
        // unselected; for example "strips" gives SelectionState(false, true).
        updateSelectionState(order.packagingType == "bottles", order.packagingType == "strips")
    }

    @OnClick
    fun onBottlesClicked() {
        updateSelectionState(bottlesChecked = true)
        // The state is replaced before advancing, so later reads such as onNextPageAsked or
        // onSaveOrderAsked already see the choice.
        mFlowInteractionCallback.nextPage()
    }

    @OnClick
    fun onStripsClicked() {
        updateSelectionState(stripsChecked = true)
        mFlowInteractionCallback.nextPage()
    }

    /**
     * Default arguments let a caller name only the picked option, so the other is cleared; with
     * both false nothing is tracked and no immediate update is requested. renderView also calls
     * this, so a saved choice is tracked again each time the page renders.
     */
    private fun updateSelectionState(bottlesChecked: Boolean = false, stripsChecked: Boolean = false) {
        mSelectionState = SelectionState(bottles = bottlesChecked, strips = stripsChecked)
        bottlesBtn.toggleSelectedState(bottlesChecked)
        stripsBtn.toggleSelectedState(stripsChecked)
        if (bottlesChecked) {
            trackAction("Bottles")
        } else if (stripsChecked) {
            trackAction("Strips")
        }
        // Runs after mSelectionState is replaced, so a UI config read during the refresh sees the
        // new choice.
        refreshFlowPageUi()

        if (mSelectionState.selectionPerformed()) {
            requestImmediateUpdate()
        }
    }

    override fun restoreState(savedInstanceState: Bundle) {
        // Reads back the state that onSaveInstanceState stored under the same key.
        mSelectionState = savedInstanceState.getParcelable(KEY_SELECTION_STATE)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(KEY_SELECTION_STATE, mSelectionState)
    }

    override fun onSaveOrderAsked(order: Order) {
        super.onSaveOrderAsked(order)
        if (mSelectionState.selectionPerformed()) {
            // Bottles is checked first, so it wins if a restored state has both flags set; with
            // neither set the order's packaging is left untouched.
            if (mSelectionState.bottles) {
                order.setBottlesPackagingType()
            } else if (mSelectionState.strips) {
                order.setStripPackaging()
            }
        }
    }

    override fun onNextPageAsked() {
        // Drops the request while nothing is chosen, so the flow cannot leave this page forward
        // without a packaging choice.
        if (mSelectionState.selectionPerformed()) {
            super.onNextPageAsked()
        }
    }

    override fun getFlowPageUiConfig(): FlowPageUiConfig {
        // With a choice the next button is enabled and right lock off; with none, the button is
        // disabled and lockRight is true.
        val hasSelectedSomething = mSelectionState.selectionPerformed()
        return super.getFlowPageUiConfig().toBuilder()
                .nextButtonEnabled(hasSelectedSomething)
                .lockRight(!hasSelectedSomething)
                .build()
    }

    /**
     * Parcelable so it can be kept in the saved-instance Bundle; fields are written as ints,
     * bottles then strips, and createFromParcel must read them in that same order.
     */
    private data class SelectionState(val bottles: Boolean = false, val strips: Boolean = false) : Parcelable {

        fun selectionPerformed(): Boolean {
            return bottles || strips
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(if (bottles) 1 else 0)
            dest.writeInt(if (strips) 1 else 0)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SelectionState?> = object : Parcelable.Creator<SelectionState?> {
                override fun createFromParcel(`in`: Parcel): SelectionState {
                    return SelectionState(`in`.readInt() != 0, `in`.readInt() != 0)
                }

                override fun newArray(size: Int): Array<SelectionState?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    companion object {
        private const val KEY_SELECTION_STATE = "selectionState"
        val TAG: String = PharmacyPartnerPackageTypeFragment::class.java.canonicalName!!
        @JvmStatic
        fun newInstance(uri: Uri): PharmacyPartnerPackageTypeFragment {
            val pharmacyPartnerPackageTypeFragment = PharmacyPartnerPackageTypeFragment()
            // Setup goes through BaseFragment.setupInstance with the given Uri, and the result is
            // cast back to this type.
            return BaseFragment.setupInstance(pharmacyPartnerPackageTypeFragment, uri) as PharmacyPartnerPackageTypeFragment
        }
    }
}
