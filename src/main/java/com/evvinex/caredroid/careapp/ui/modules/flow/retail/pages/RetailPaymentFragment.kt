/*
 * Retail variant of the self-service payment screen, which overrides the parent's two card-state
 * callbacks with retail text and is built through the shared setupInstance.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.retail.pages

import android.net.Uri
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.pages.payment.SelfServicePaymentFragment
import com.evvinex.caredroid.ktx.hide
import com.evvinex.caredroid.ktx.show

class RetailPaymentFragment : SelfServicePaymentFragment() {

  override fun showCreditCardScanned() {
    // Hidden only in the scanned state, so showCreditCardPending must show it again.
    mSubTitle.hide()
    mTitle.setText(R.string.module_self_service_payment_added_title)
    mScanCardBtn.setText(R.string.module_self_service_payment_already_added_btn)
  }

  override fun showCreditCardPending() {
    mSubTitle.show()
    mTitle.setText(R.string.module_retail_payment_title)
    mSubTitle.setText(R.string.module_retail_payment_subtitle)
    mScanCardBtn.setText(R.string.module_retail_payment_add_btn)
  }

  companion object {
    /**
     * canonicalName is nullable only for anonymous or local classes, so !! cannot throw here.
     */
    val TAG = RetailPaymentFragment::class.java.canonicalName!!

    @JvmStatic
    fun newInstance(uri: Uri): RetailPaymentFragment {
      return setupInstance(RetailPaymentFragment(), uri)
    }
  }

}
