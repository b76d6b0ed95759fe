/*
 * Lets the user choose pharmacy pick-up or delivery, then moves the flow forward. renderView
 * brands the cards and header for either the CVS test or the generic look, and seeds the choice
 * from the order's deliveryMethod. Clicks and that seeding all go through updateSelectionState,
 * which replaces selectionState and refreshes the page UI. Until a choice exists, next is disabled
 * and right swipes are locked. onSaveOrderAsked writes the choice back to the order, and the
 * choice survives recreation as a Parcelable bundle entry.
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

class PharmacyPartnerMarketingPageFragment : BaseSelfServiceFlowPageFragment(), AbandonableFlowPage {

    @BindView(R.id.module_pharmacy_partner_marketing_pick_up_btn) lateinit var pickUpBtn : ToggledCardView
    @BindView(R.id.module_pharmacy_partner_marketing_header_logo) lateinit var headerLogo : ImageView
    @BindView(R.id.module_pharmacy_partner_marketing_deliver_btn) lateinit var deliverBtn : ToggledCardView
    /**
     * An immutable pair of flags that is replaced as a whole, never changed in place, so the UI,
     * the saved bundle and the order read the same pair.
     */
    private var selectionState = SelectionState()


    override fun renderView(order : Order) {
        pickUpBtn.applyText(R.string.module_pharmacy_partner_marketing_button_cvs_pick_up)
        deliverBtn.applyText(R.string.module_pharmacy_partner_marketing_button_delivery)
        if(isCvsTestActive()) {
            pickUpBtn.applyImage(R.drawable.flow_cvs_health_logo)
            deliverBtn.applyImage(R.drawable.flow_delivery_truck_cvs)
            pickUpBtn.applyText(R.string.module_pharmacy_partner_marketing_button_cvs_pick_up)
            headerLogo.setImageResource(R.drawable.flow_cvs_pharmacy_logo)
        } else {
            pickUpBtn.applyImage(R.drawable.flow_pharmacy_store_front)
            deliverBtn.applyImage(R.drawable.flow_delivery_truck)
            pickUpBtn.applyText(R.string.module_pharmacy_partner_marketing_button_pick_up)
            headerLogo.setImageResource(R.drawable.content_owl)
        }
        // A null or unrecognised deliveryMethod makes both flags false, which leaves next
        // disabled; one string can't match both values.
        updateSelectionState(
                pickup = order.deliveryMethod == "pickup",
                deliver = order.deliveryMethod == "delivery")
    }
    override fun restoreState(savedInstanceState : Bundle) {
        selectionState = savedInstanceState.getParcelable(KEY_SELECTION_STATE)
    }

    override fun onSaveInstanceState(outState : Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(KEY_SELECTION_STATE, selectionState)
    }

    override fun onSaveOrderAsked(order : Order) {
        super.onSaveOrderAsked(order)
        // Delivery is checked first, and with neither flag set the order's method is cleared to
        // null rather than kept.
        order.deliveryMethod = when {
            selectionState.deliver -> "delivery"
            selectionState.pickup -> "pickup"
            else -> null
        }
    }

    override fun onNextPageAsked() {
        if (selectionState.selectionPerformed()) {
            // Only perform a next page if the selection has been made
            super.onNextPageAsked()
        }
    }

    /**
     * Back is hidden and disabled here. With no choice, for example both flags false, this gives
     * nextButtonEnabled(false) and lockRight(true).
     */
    override fun getFlowPageUiConfig() : FlowPageUiConfig {
        val selectionPerformed = selectionState.selectionPerformed()
        return super.getFlowPageUiConfig().toBuilder()
                .prevButtonEnabled(false)
                .prevButtonVisible(false)
                .nextButtonEnabled(selectionPerformed)
                .lockRight(!selectionPerformed)
                .build()
    }

    @OnClick fun onPickupClicked() {
        updateSelectionState(pickup = true)
        // The state is set just above, so a selection exists before nextPage runs.
        mFlowInteractionCallback.nextPage()
    }

    @OnClick fun onDeliverClicked() {
        updateSelectionState(deliver = true)
        mFlowInteractionCallback.nextPage()
    }

    /**
     * Defaults let each caller name one option, and a call with neither resets both cards to
     * unselected.
     */
    private fun updateSelectionState(pickup : Boolean = false, deliver : Boolean = false) {
        selectionState = SelectionState(pickup, deliver)
        pickUpBtn.toggleSelectedState(pickup)
        deliverBtn.toggleSelectedState(deliver)
        when {
            // If both flags were true, the pickup label wins. This also fires when renderView
            // seeds a stored method, not only on clicks.
            pickup -> trackAction("Pick up")
            deliver -> trackAction("Delivery")
        }

        // Reads getFlowPageUiConfig again so the next button and the swipe lock follow the new
        // selection.
        refreshFlowPageUi()
        // An immediate update is requested only once a choice exists, not when the selection is
        // cleared.
        if (selectionState.selectionPerformed()) {
            requestImmediateUpdate()
        }
    }


    override fun getAnalyticsPageName() : String {
        return "Fulfillment method"
    }

    override fun getAbandonedPageValue() = "page-home"

    override fun getLayoutId() : Int {
        return R.layout.fragment_module_pharmacy_partner_marketing
    }

    private data class SelectionState(val pickup : Boolean = false, val deliver : Boolean = false) : Parcelable {
        fun selectionPerformed() = pickup || deliver

        override fun describeContents() = 0

        /**
         * The write order must match createFromParcel: pickup first, then deliver, each as 1 or 0.
         */
        override fun writeToParcel(parcel : Parcel, i : Int) {
            parcel.writeInt(if (pickup) 1 else 0)
            parcel.writeInt(if (deliver) 1 else 0)
        }

        companion object CREATOR : Parcelable.Creator<SelectionState> {
            /**
             * Kotlin evaluates arguments left to right, so the first int read becomes pickup.
             */
            override fun createFromParcel(parcel : Parcel) =
                    SelectionState(parcel.readInt() != 0, parcel.readInt() != 0)

            override fun newArray(size : Int) = arrayOfNulls<SelectionState>(size)
        }
    }

    companion object {
        private const val KEY_SELECTION_STATE = "selectionState"
        val TAG : String = PharmacyPartnerMarketingPageFragment::class.java.canonicalName!!

        @JvmStatic
        fun newInstance(uri : Uri)
                = BaseFragment.setupInstance(PharmacyPartnerMarketingPageFragment(), uri) as PharmacyPartnerMarketingPageFragment
    }
}
