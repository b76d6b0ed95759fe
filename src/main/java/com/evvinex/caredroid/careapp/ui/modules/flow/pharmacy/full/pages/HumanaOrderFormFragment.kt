/*
 * Configures the shared self-service order form for Humana orders. It tags orders with the Humana
 * fulfillment pharmacy type and turns off the date of birth, gender and allergies requirements
 * while keeping email required. It also gives the branding view a Humana logo tinted with the
 * brand color. Each value overrides a member of SelfServiceOrderFormFragment, so what they do is
 * decided by the base form that reads them.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages

import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.evvinex.caredroid.ktx.getCompatColor

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.model.FulfillmentPharmacy
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.base.AbandonableFlowPage
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.pages.orderform.SelfServiceOrderFormFragment

/**
 * Humana pharmacy page.
 */
class HumanaOrderFormFragment : SelfServiceOrderFormFragment(), AbandonableFlowPage {

    override fun getPharmacyPartnerBrandingView(): ImageView = mPharmacyPartnerBrandingLogo

    override fun getPharmacyPartnerLogo(): Int = R.drawable.humana_logo_pharmacy_green

    override val fulfillmentPharmacy: String = FulfillmentPharmacy.Types.HUMANA

    override val isDateOfBirthRequired: Boolean = false

    override val isGenderRequired: Boolean = false

    override val isAllergiesRequired: Boolean = false

    /**
     * Of the four required-field flags, email is the only one set to true here.
     */
    override val isEmailRequired: Boolean = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The tint below is applied only after the base class has finished its own view setup.
        super.onViewCreated(view, savedInstanceState)

        // Tint the logo to Humana brand color
        pharmacyPartnerBrandingView.setColorFilter(requireContext().getCompatColor(R.color.humana_brand), PorterDuff.Mode.SRC_ATOP)
    }

    companion object {
        val TAG = HumanaOrderFormFragment::class.java.canonicalName!!

        @JvmStatic
        fun newInstance(uri: Uri): HumanaOrderFormFragment {
            return BaseFragment.setupInstance(HumanaOrderFormFragment(), uri)
        }
    }
}
