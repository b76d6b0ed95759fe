/*
 * Empty view state type for the self-service delivery address page.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.pages.deliveryaddress

import com.talmetec.amalia.core.ViewState

class SelfServiceDeliveryAddressState : ViewState
