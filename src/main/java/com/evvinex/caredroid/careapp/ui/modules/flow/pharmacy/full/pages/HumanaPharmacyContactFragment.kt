/*
 * Adapts the partner pharmacy contact page for Humana by giving it a Humana logo and a Humana
 * title string. After the base view is built, it hides the pharmacy name container, the phone
 * number container and the header icon, and tints the branding view with the Humana brand color.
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

class HumanaPharmacyContactFragment : PharmacyPartnerPharmacyContactFragment() {

    override fun getPharmacyPartnerLogo(): Int = R.drawable.humana_logo_pharmacy_green

    /**
     * The title is a getter, so the string is looked up on each read, and that needs the fragment
     * to be attached to a context.
     */
    override val title: String get() = getString(R.string.module_self_service_pharmacy_contact_title_humana)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mPharmacyNameContainer.hide()

        mPhoneNumberContainer.hide()

        mHeaderIcon.hide()

        // Tint the logo to Humana brand color
        pharmacyPartnerBrandingView.setColorFilter(requireContext().getCompatColor(R.color.humana_brand), PorterDuff.Mode.SRC_ATOP)
    }

    companion object {
        val TAG = HumanaPharmacyContactFragment.Companion.getTagId()

        @JvmStatic
        fun newInstance(uri: Uri): HumanaPharmacyContactFragment {
            return BaseFragment.setupInstance(HumanaPharmacyContactFragment(), uri)
        }
    }
}
