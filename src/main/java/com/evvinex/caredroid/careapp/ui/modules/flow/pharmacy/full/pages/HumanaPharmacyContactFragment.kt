package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages

import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.view.View

import androidx.transition.ViewGroupUtilsApi14

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment

/**
 * Contact page where the partner supplies the pharmacy, so the name and phone inputs are hidden.
 */
class HumanaPharmacyContactFragment : PharmacyPartnerPharmacyContactFragment() {

    override val pharmacyPartnerLogo: Int
        get() = R.drawable.humana_logo_pharmacy_green

    /**
     * Replaces the shared title with the Humana-specific one.
     */
    override fun getTitle(): String = getString(R.string.module_self_service_pharmacy_contact_title_humana)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The base class fields must already be bound by super before they are hidden.
        ViewGroupUtilsApi14.hide(mPharmacyNameContainer)

        ViewGroupUtilsApi14.hide(mPhoneNumberContainer)

        ViewGroupUtilsApi14.hide(mHeaderIcon)

        // Tint the logo to Humana brand color
        pharmacyPartnerBrandingView.setColorFilter(ViewGroupUtilsApi14.getCompatColor(requireContext(), R.color.humana_brand), PorterDuff.Mode.SRC_ATOP)
    }

    companion object {
        /**
         * Tag comes from the companion object, like the add-medications page.
         */
        val TAG = ViewGroupUtilsApi14.getTagId(HumanaPharmacyContactFragment.Companion)

        @JvmStatic
        fun newInstance(uri: Uri): HumanaPharmacyContactFragment {
            return BaseFragment.setupInstance(HumanaPharmacyContactFragment(), uri)
        }
    }
}
