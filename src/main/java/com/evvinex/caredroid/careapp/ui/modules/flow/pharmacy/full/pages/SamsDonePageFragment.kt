/*
 * Completion page of the partner flow. It reuses the parent's done layout, forces the header icon
 * to show and hides the call button, and supplies the title, subtitle and phone resources.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages

import android.net.Uri
import android.os.Bundle
import android.view.View

import com.evvinex.caredroid.ktx.hide
import com.evvinex.caredroid.ktx.show

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment

class SamsDonePageFragment : PharmacyPartnerDoneFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both calls run after super, so they override whatever visibility the parent set.
        headerIcon.show()
        callUsBtn.hide()
    }

    override fun subtitleText(): String {
        // The subtitle embeds the display form of the number, while phoneNumber below returns a
        // separate URI resource.
        return getString(R.string.module_pharmacy_partner_done_sams_subtitle, getString(R.string.module_pharmacy_partner_done_sams_phone_display))
    }

    override fun titleText(): String {
        return getString(R.string.module_pharmacy_partner_done_sams_title)
    }

    override fun phoneNumber(): Int {
        return R.string.module_pharmacy_partner_done_sams_phone_uri
    }

    companion object {

        val TAG: String = SamsDonePageFragment::class.java.canonicalName!!

        @JvmStatic
        fun newInstance(uri: Uri): SamsDonePageFragment {
            return BaseFragment.setupInstance(SamsDonePageFragment(), uri)
        }
    }
}
