/*
 * Pharmacy-contact page of the partner pharmacy flow. It reuses the self-service contact screen
 * from its parent and hands it the partner branding image view. It sets the page title once the
 * parent has built the view, and it reports a fixed key when the flow is abandoned on this page.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.base.AbandonableFlowPage
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.pages.prescriberinfo.SelfServicePharmacyContactFragment

open class PharmacyPartnerPharmacyContactFragment : SelfServicePharmacyContactFragment(), AbandonableFlowPage {

    /**
     * Throws NullPointerException if the logo view is still null, so this must only be called
     * while the view exists.
     */
    override fun getPharmacyPartnerBrandingView(): ImageView = mPharmacyPartnerBrandingLogo!!

    open val title: String
        get() = getString(R.string.module_self_service_pharmacy_contact_title)

    override fun getAbandonedPageValue(): String = "page-pharmacy_contact"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after super, so this title replaces any text the parent set.
        mTitle.text = title
    }

    companion object {

        val TAG: String = PharmacyPartnerPharmacyContactFragment::class.java.canonicalName!!

        @JvmStatic
        fun newInstance(uri: Uri): PharmacyPartnerPharmacyContactFragment {
            return BaseFragment.setupInstance(PharmacyPartnerPharmacyContactFragment(), uri)
        }
    }
}
