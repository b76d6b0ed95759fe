package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.BaseScanInsuranceOrderFlowPageFragment

/**
 * Insurance page of the partner flow: shows the person's scanned health insurance card, front and
 * back, and asks for a scan.
 */
class PharmacyPartnerInsuranceFragment : BaseScanInsuranceOrderFlowPageFragment() {

    private lateinit var frontImage: ImageView
    private lateinit var backImage: ImageView

    override fun getAnalyticsPageName() = "Insurance"

    override fun getLayoutId() = R.layout.fragment_module_pharmacy_partner_insurance

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The image views are bound before super, whose presenter states may already redraw them.
        frontImage = view.findViewById(R.id.module_pharmacy_partner_insurance_front_image)
        backImage = view.findViewById(R.id.module_pharmacy_partner_insurance_back_image)
        view.findViewById<View>(R.id.module_pharmacy_partner_insurance_scan_btn).setOnClickListener {
            trackAction("Scan tapped")
            requestCardScan()
        }
        super.onViewCreated(view, savedInstanceState)
    }

    override fun refreshView() {
        if (ensureView()) {
            refreshFromFrontAndBackInfo()
        }
    }

    override fun getFrontCardImageView(): ImageView = frontImage

    override fun getBackCardImageView(): ImageView = backImage

    companion object {
        @JvmStatic
        fun newInstance(uri: Uri): PharmacyPartnerInsuranceFragment {
            return BaseFragment.setupInstance(PharmacyPartnerInsuranceFragment(), uri)
        }
    }
}
