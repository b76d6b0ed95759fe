/*
 * Drives the two package-type cards. Both cards start hidden. A tap or a rendered preference state
 * reveals them and marks one card, or neither, as selected, and a tap also pushes a view event.
 * Clicks reach onBottlesClicked or onStripsClicked through PackageTypeClickListener, using the
 * kind numbers set in init. Both taps and renderViewState end in updateSelectionState.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.packingtype

import android.view.View
import androidx.lifecycle.LifecycleOwner
import com.evvinex.caredroid.ktx.hide
import com.evvinex.caredroid.ktx.show
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.view.ToggledCardView
import com.talmetec.amalia.core.ViewState
import com.talmetec.amalia.ui.BaseViewDelegate

class PharmacyPartnerPackageTypeDelegate(lifecycleOwner: LifecycleOwner,
                                         rootView: View)
    : BaseViewDelegate(lifecycleOwner, rootView) {

    //------------------------------------------------//
    // VIEWS BLOCK
    //------------------------------------------------//
    val bottlesBtn = findViewById<ToggledCardView>(R.id.module_pharmacy_partner_package_type_bottles_btn)
    val stripsBtn  = findViewById<ToggledCardView>(R.id.module_pharmacy_partner_package_type_strips_btn)


    //------------------------------------------------//
    // LIFECYCLE METHODS
    //------------------------------------------------//
    init {
        // Both cards stay hidden until updateSelectionState runs, since it is the only code here
        // that shows them.
        bottlesBtn.hide()
        stripsBtn.hide()
        bottlesBtn.applyText(R.string.module_pharmacy_partner_package_type_button_bottles)
        bottlesBtn.applyImage(R.drawable.flow_rx_vial)
        stripsBtn.applyText(R.string.module_pharmacy_partner_package_type_button_strips)
        stripsBtn.applyImage(R.drawable.flow_pill_packet)
        // The kinds 0 and 1 must match the cases in PackageTypeClickListener.onClick, and any
        // other value throws there.
        bottlesBtn.setOnClickListener(PackageTypeClickListener(0, this))
        stripsBtn.setOnClickListener(PackageTypeClickListener(1, this))
    }

    //------------------------------------------------//
    // INTENT METHODS
    //------------------------------------------------//
    internal fun onBottlesClicked() {
        // The selection is redrawn locally before the event is pushed, without waiting for any
        // later state.
        updateSelectionState(preferStrips = false)
        pushEvent(PharmacyPartnerPackageTypeViewEvent.BottlesClicked)
    }

    internal fun onStripsClicked() {
        updateSelectionState(preferStrips = true)
        pushEvent(PharmacyPartnerPackageTypeViewEvent.StripsClicked)
    }

    //------------------------------------------------//
    // PRIVATE METHODS
    //------------------------------------------------//
    private fun updateSelectionState(preferStrips: Boolean?) {
        bottlesBtn.show()
        stripsBtn.show()
        // A card is selected only on an exact match: true selects strips and false selects
        // bottles. With null, both cards are shown and neither is selected.
        bottlesBtn.toggleSelectedState(preferStrips == false)
        stripsBtn.toggleSelectedState(preferStrips == true)
    }

    //------------------------------------------------//
    // VIEW STATE RENDERING
    //------------------------------------------------//
    override fun renderViewState(state: ViewState) {
        // Any other state is ignored here.
        when (state) {
            is PharmacyPartnerPackageTypeViewState.StripPreferenceDetermined ->
                updateSelectionState(state.stripsPreferred)
        }
    }
}
