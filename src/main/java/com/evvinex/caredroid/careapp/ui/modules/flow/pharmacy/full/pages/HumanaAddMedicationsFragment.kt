/*
 * Adapts the partner add-medications page for Humana. It supplies a Humana logo resource, then,
 * once the base class has built the view, hides the header icon and tints the branding view with
 * the Humana brand color.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages

import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.view.View

import com.evvinex.caredroid.careapp.utils.getTagId
import com.evvinex.caredroid.ktx.getCompatColor
import com.evvinex.caredroid.ktx.hide

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment

class HumanaAddMedicationsFragment : PharmacyPartnerAddMedicationsFragment() {

    override fun getPharmacyPartnerLogo(): Int = R.drawable.humana_logo_pharmacy_green

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The base view setup runs first, so the hide and the tint below act on views the base
        // class has already prepared.
        super.onViewCreated(view, savedInstanceState)

        // Remove the icon
        mHeaderIcon.hide()

        // Tint the logo to Humana brand color
        pharmacyPartnerBrandingView.setColorFilter(requireContext().getCompatColor(R.color.humana_brand), PorterDuff.Mode.SRC_ATOP)
    }

    companion object {
        /**
         * TAG comes from the getTagId extension called on the companion object, not from
         * canonicalName as in the sibling pages.
         */
        val TAG = HumanaAddMedicationsFragment.Companion.getTagId()

        @JvmStatic
        fun newInstance(uri: Uri): HumanaAddMedicationsFragment {
            return BaseFragment.setupInstance(HumanaAddMedicationsFragment(), uri)
        }
    }
}
