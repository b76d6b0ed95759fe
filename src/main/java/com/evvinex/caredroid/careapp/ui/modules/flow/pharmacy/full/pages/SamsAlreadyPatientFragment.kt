/*
 * Variant of the partner done page, shown when the user is already a patient. It keeps the
 * parent's layout but hides the header icon and the title. It supplies the partner logo and the
 * analytics name, and it fills the body and the call target from the pharmacy phone resources.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages

import android.net.Uri
import android.os.Bundle
import android.view.View

import com.evvinex.caredroid.ktx.hide

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment

class SamsAlreadyPatientFragment : PharmacyPartnerDoneFragment() {

    override fun getPharmacyPartnerLogo(): Int = R.drawable.ic_logo_samsclub

    override fun getAnalyticsPageName(): String = "Existing lead"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        headerIcon.hide()
        title.hide()
    }

    override fun subtitleText(): String {
        // The display form of the phone number is formatted into the body string's placeholder.
        return getString(R.string.module_pharmacy_partner_already_patient_sams_body, getString(R.string.sams_pharmacy_phone_display))
    }

    override fun phoneNumber(): Int {
        // Returns the string resource id of the phone URI, not the string itself.
        return R.string.sams_pharmacy_phone_uri
    }

    companion object {
        val TAG: String = SamsAlreadyPatientFragment::class.java.canonicalName!!

        @JvmStatic
        fun newInstance(uri: Uri): SamsAlreadyPatientFragment {
            return BaseFragment.setupInstance(SamsAlreadyPatientFragment(), uri)
        }
    }
}
