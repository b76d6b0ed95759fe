package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages

import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.view.View

import androidx.transition.ViewGroupUtilsApi14

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment

class HumanaAddMedicationsFragment : PharmacyPartnerAddMedicationsFragment() {

    override val pharmacyPartnerLogo: Int
        get() = R.drawable.humana_logo_pharmacy_green

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Must run first so the base class has bound mHeaderIcon and the branding view before they
        // are changed below.
        super.onViewCreated(view, savedInstanceState)

        // Remove the icon
        ViewGroupUtilsApi14.hide(mHeaderIcon)

        // Tint the logo to Humana brand color
        pharmacyPartnerBrandingView.setColorFilter(ViewGroupUtilsApi14.getCompatColor(requireContext(), R.color.humana_brand), PorterDuff.Mode.SRC_ATOP)
    }

    companion object {
        /**
         * This tag is derived from the companion object, not from the class name as most sibling
         * pages do.
         */
        val TAG = ViewGroupUtilsApi14.getTagId(HumanaAddMedicationsFragment.Companion)

        @JvmStatic
        fun newInstance(uri: Uri): HumanaAddMedicationsFragment {
            return BaseFragment.setupInstance(HumanaAddMedicationsFragment(), uri)
        }
    }
}
