/*
 * Declares a self-service pharmacy order form page that takes all of its form behaviour unchanged
 * from SelfServiceOrderFormFragment and is also an AbandonableFlowPage; callers build it through
 * newInstance with a Uri.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages

import android.net.Uri

import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.base.AbandonableFlowPage
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.pages.orderform.SelfServiceOrderFormFragment

/**
 * Self-service pharmacy order form page.
 */
class CZPharmacyOrderFormFragment : SelfServiceOrderFormFragment(), AbandonableFlowPage {

    companion object {
        /**
         * The !! can only throw for a class without a canonical name, and a top-level named class
         * like this one always has one.
         */
        val TAG = CZPharmacyOrderFormFragment::class.java.canonicalName!!

        @JvmStatic
        fun newInstance(uri: Uri): CZPharmacyOrderFormFragment {
            return BaseFragment.setupInstance(CZPharmacyOrderFormFragment(), uri)
        }
    }
}
