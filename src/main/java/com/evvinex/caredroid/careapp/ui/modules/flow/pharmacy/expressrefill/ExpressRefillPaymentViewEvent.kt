/*
 * Sealed root type for express refill payment view events, with no cases defined here.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.expressrefill

import com.talmetec.amalia.core.ViewEvent

sealed class ExpressRefillPaymentViewEvent : ViewEvent
