/*
 * Adapts the partner done page for Humana. After the base view is built it hides the header icon
 * and tints the branding logo with the Humana brand color. It supplies a subtitle and a phone URI
 * resource from Humana-specific strings, and the subtitle wording depends on whether the person is
 * self-care.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages

import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.view.View

import com.evvinex.caredroid.ktx.getCompatColor
import com.evvinex.caredroid.ktx.hide

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment

class HumanaDonePageFragment : PharmacyPartnerDoneFragment() {

    override fun getPharmacyPartnerLogo(): Int = R.drawable.humana_logo_pharmacy_green

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // No header icon for Humana
        headerIcon.hide()

        // Tint the logo to Humana brand color
        pharmacyPartnerBrandingLogo.setColorFilter(requireContext().getCompatColor(R.color.humana_brand), PorterDuff.Mode.SRC_ATOP)
    }

    /**
     * The phone display string is read once and used as the last format argument in both branches;
     * the someone-else text also takes the contact's bestFitName before it, which is null when
     * there is no contact.
     */
    override fun subtitleText(): String {
        val phoneNumber = getString(R.string.module_pharmacy_partner_done_humana_phone_display)
        return if (person.isSelfCareBeloved) {
            getString(R.string.module_pharmacy_partner_done_humana_subtitle_self_care, phoneNumber)
        } else {
            getString(R.string.module_pharmacy_partner_done_humana_subtitle_someone_else, person.contact?.bestFitName, phoneNumber)
        }
    }

    override fun phoneNumber(): Int = R.string.module_pharmacy_partner_done_humana_phone_uri

    companion object {
        val TAG = HumanaDonePageFragment::class.java.canonicalName!!

        @JvmStatic
        fun newInstance(uri: Uri): HumanaDonePageFragment {
            return BaseFragment.setupInstance(HumanaDonePageFragment(), uri)
        }
    }
}
