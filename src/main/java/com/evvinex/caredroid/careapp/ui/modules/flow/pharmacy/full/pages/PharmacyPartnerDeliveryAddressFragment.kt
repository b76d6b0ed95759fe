/*
 * A delivery-address page for the pharmacy partner flow, built on the self-service
 * delivery-address screen and marked as an AbandonableFlowPage. It takes the parent's page config
 * and only adds a right-navigation lock. It hands the parent its branding logo. Once the parent's
 * view setup is done, it swaps the header icon for a delivery truck and sets the delivery-address
 * title.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.base.AbandonableFlowPage
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.pages.deliveryaddress.SelfServiceDeliveryAddressFragment

class PharmacyPartnerDeliveryAddressFragment : SelfServiceDeliveryAddressFragment(), AbandonableFlowPage {

    override fun getFlowPageUiConfig(): FlowPageUiConfig = super.getFlowPageUiConfig().toBuilder()
        .lockRight(true)
        .build()

    override fun getPharmacyPartnerBrandingView(): ImageView = mPharmacyPartnerBrandingLogo

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The parent's setup runs first, so the icon and title set below are the ones that stay.
        super.onViewCreated(view, savedInstanceState)
        mHeaderIcon.setImageResource(R.drawable.flow_delivery_truck_circle)
        mTitle.text = getString(R.string.module_self_service_delivery_address_title)
    }

    companion object {
        @JvmField
        val TAG: String = PharmacyPartnerDeliveryAddressFragment::class.java.canonicalName!!

        @JvmStatic
        fun newInstance(uri: Uri): PharmacyPartnerDeliveryAddressFragment {
            return BaseFragment.setupInstance(PharmacyPartnerDeliveryAddressFragment(), uri)
        }
    }
}
