/*
 * A view event with no data; the eligibility presenter ignores it.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.pages.deliveryaddress

import com.talmetec.amalia.core.ViewEvent

class SelfServiceDeliveryAddressEvent : ViewEvent
