/*
 * Base for retail pages that show the order's address and payment and start a card scan.
 * refreshView reads the order from mOrderFlowCallback and, when one exists, passes the person's
 * payment info and the pharmacy address to two abstract methods. The card-scanner hooks of
 * BaseOrderFlowScanCardFragment are answered with null or 0. The scan itself is requested from the
 * host module through requestCreditCardScan, addressed with the person and entity from this page's
 * URI.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.retail.pages

import android.widget.ImageView

import com.evvinex.caredroid.careapp.controller.PaymentController
import com.evvinex.caredroid.careapp.model.payment.PaymentMethod
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.BaseOrderFlowScanCardFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.PharmacyFlowAddress
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScannerParameters

abstract class BaseRetailScanFragment : BaseOrderFlowScanCardFragment() {

    override fun getFlowPageUiConfig(): FlowPageUiConfig {
        // Cached after the first call, the same way as in the retail flow page base.
        mFlowPageUiConfig = mFlowPageUiConfig ?: FlowPageUiConfig.builder()
            .hideToolbar(true)
            .build()

        return mFlowPageUiConfig!!
    }

    abstract fun refreshAddressView(address: PharmacyFlowAddress)

    /**
     * Receives null when the person has no payment info stored.
     */
    abstract fun refreshPaymentView(paymentMethod: PaymentMethod?)

    override fun refreshView() {
        // A null order skips both refresh calls.
        val order = mOrderFlowCallback.order

        order?.let {
            refreshPaymentView(PaymentController.getInstance().getPaymentInfo(it.personLocalId))
        }

        order?.let { refreshAddressView(it.pharmacyAddress) }

    }

    /**
     * Together with the overrides below, this gives the base scan fragment no image views, scanner
     * parameters, loader id or rationale type.
     */
    override fun getBackCardImageView(): ImageView? = null

    override fun getCardLoaderId(): Int = 0

    override fun getCardScannerParameters(): CardScannerParameters? = null

    override fun getFrontCardImageView(): ImageView? = null

    override fun getPermissionRationaleType(): Int = 0

    /**
     * True when the person of the order has a payment method stored.
     */
    fun hasPaymentOnFile(): Boolean =
        PaymentController.getInstance().getPaymentInfo(mOrderFlowCallback.order.personLocalId) != null

    /**
     * Asks the host module to open the credit card scanner for the order's person.
     */
    fun requestCreditCardScan() {
        // The person id and entity name are read from this page's own URI.
        mModuleCallback.onModuleActionAsked(ModuleUri.performActionScanCreditCard()
            .forPerson(ModuleUri.getPersonId(uri))
            .on(ModuleUri.getEntityName(uri))
            .build())
    }
}
