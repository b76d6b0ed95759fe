/*
 * Lets flow screens ask their host to submit the transfer, exit the flow with or without a Uri,
 * read the configuration and report page actions.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.humana

import android.net.Uri

interface TransferPharmacyFlowCallback {

    fun submitTransferRequest()

    fun exitFlow(lostFocusUri: Uri?)

    fun exitFlow()

    fun configuration(): TransferPharmacyConfig

    fun trackPageAction(screen: String?, func: String)

    fun trackPageAction(screen: String?, func: String, param: Map<String, Any?>)

}
