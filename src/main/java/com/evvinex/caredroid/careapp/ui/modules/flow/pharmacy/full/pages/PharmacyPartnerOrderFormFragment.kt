/*
 * Adapts the shared self-service order form for partner pharmacies. The terms get a consent
 * checkbox, orders for a CVS partner get one extra term after the base terms, and the partner logo
 * view is handed to the base class.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages

import android.net.Uri
import android.widget.ImageView

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.base.AbandonableFlowPage
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.pages.SelfServiceOrderFormFragment
import com.evvinex.caredroid.ktx.show

class PharmacyPartnerOrderFormFragment : SelfServiceOrderFormFragment(), AbandonableFlowPage {


    override fun setupTermsTitle() {
        mTermsText.setText(R.string.module_pharmacy_flow_patient_info_terms_with_checkbox)
        mTermsConsentCheckbox.show()
    }

    /**
     * The base terms are added first, so the CVS term lands after them.
     */
    override fun applyTermsAndConditions(terms : MutableList<String>) {
        super.applyTermsAndConditions(terms)
        val order = mOrderFlowCallback.order
        if (order.isCvsPartner) {
            terms.add(getString(R.string.module_pharmacy_flow_patient_info_terms_cvs_1))

        }
    }

    override fun getPharmacyPartnerBrandingView() : ImageView {
        // The non-null assertion throws if the logo view has not been bound by the time it is
        // requested.
        return mPharmacyPartnerBrandingLogo!!
    }

    companion object {
        val TAG : String = PharmacyPartnerOrderFormFragment::class.java.canonicalName!!

        @JvmStatic
        fun newInstance(uri : Uri)
                = BaseFragment.setupInstance(PharmacyPartnerOrderFormFragment(), uri) as PharmacyPartnerOrderFormFragment
    }
}
