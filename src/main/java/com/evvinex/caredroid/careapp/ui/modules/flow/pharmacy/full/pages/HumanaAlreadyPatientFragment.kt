/*
 * Shows the Humana version of the partner done page for a person who is already a patient, and
 * reports itself to analytics as "Existing lead". After the base view is built it hides the header
 * icon and the title and tints the branding logo. The subtitle is built from the person's
 * self-care flag and the Humana pharmacy phone display string, while phoneNumber gives the string
 * resource for the phone URI.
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

class HumanaAlreadyPatientFragment : PharmacyPartnerDoneFragment() {
    override fun getAnalyticsPageName() = "Existing lead"

    override fun getPharmacyPartnerLogo(): Int = R.drawable.humana_logo_pharmacy_green

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Doesn't need icon and title
        headerIcon.hide()
        title.hide()

        // Tint the logo to Humana brand color
        pharmacyPartnerBrandingLogo.setColorFilter(requireContext().getCompatColor(R.color.humana_brand), PorterDuff.Mode.SRC_ATOP)
    }

    /**
     * Self-care persons get a text whose only argument is the phone display; otherwise the
     * contact's bestFitName comes first and the phone second, and the name is passed as null when
     * there is no contact.
     */
    override fun subtitleText(): String = if (person.isSelfCareBeloved) {
        getString(R.string.module_pharmacy_partner_already_patient_humana_body_self_care,
                getString(R.string.humana_pharmacy_phone_display))
    } else {
        getString(R.string.module_pharmacy_partner_already_patient_humana_body_someone_else,
                person.contact?.bestFitName,
                getString(R.string.humana_pharmacy_phone_display))
    }

    override fun phoneNumber(): Int = R.string.humana_pharmacy_phone_uri

    companion object {
        val TAG = HumanaAlreadyPatientFragment::class.java.canonicalName!!

        @JvmStatic
        fun newInstance(uri: Uri): HumanaAlreadyPatientFragment {
            return BaseFragment.setupInstance(HumanaAlreadyPatientFragment(), uri)
        }
    }
}
